/*
 * Rewrites dialled numbers into a full form starting with "7", using an area code held in the
 * shared instance, "495" by default. normalize returns the input unchanged if it is shorter than
 * three characters, starts with "sip", contains "@", or if MainForm reports formatting off.
 * Otherwise it picks a rule by the first character. setAreaCode replaces fullCode and sets
 * areaCode to its first three characters.
 */
package app;

import midlet.MainForm;

//Number adjustor,
//
public class Resolver
{
  /**
   * First three characters of fullCode; used only for the 8-prefixed short form.
   */
  public String areaCode;
  /**
   * The whole 3-to-6-character code, used for numbers that start with neither '+' nor '8'.
   */
  private String fullCode;
  private static Resolver instance = null;

  //singleton..
  public Resolver()
  {
    areaCode = "495";
    fullCode = "495";
  }

  public String stripFirst(String number)
  {
    return number.substring(1, number.length());
  }

  public String normalize(String number)
  {
    //sip
    if (number.length() < 3)
      return number;

    if (number.substring(0, 3).equalsIgnoreCase("sip")) {
      return number;
    }

    for (int i = 0; i < number.length(); i++) {
      if (number.substring(i, i + 1).equals("@")) {
        return number;
      }
    }

    // Rewriting happens only when number formatting is on in the settings.
    if (!MainForm.getInstance().isFormattingOn()) {
      return number;
    }

    char[] ch = number.toCharArray();

    // A leading '+' is only removed; the rest of the number is kept as it is.
    if (ch[0] == '+') {
      number = number.substring(1, number.length());
    }

    else if (ch[0] == '8') {
      // Example: "822345678" is stripped to the 8 digits "22345678". Because the original second
      // character is '2', one more digit is dropped, giving "7" + areaCode + "2345678" =
      // "74952345678". Other lengths print a message and return the number without its 8.
      number = number.substring(1, number.length());
      String t;
      switch (number.length()) {
      case 10: //full number
        number = "7" + number;
        break;

      case 8: //short number + area
        if (ch[1] == '2') {
          t = number.substring(1, number.length());
          number = "7" + areaCode + t;
          break;
        } else {
          System.out.println("Error1 : impossible value");
        }

        break;

      default:
        System.out.println("Error2 : impossible value");
        break;

      } //sw
    }

    else {
      // With fullCode "495", "1234567" becomes "74951234567", and "12345" is padded with "22" to
      // give "74952212345".
      if ((number.length() + fullCode.length()) == 10) {
        number = "7" + fullCode + number;
      } else {
        if ((number.length() + fullCode.length()) <= 10) {
          String pattern = "";
          for (int i = 0; i < (10 - number.length() - fullCode.length()); i++) {
            pattern += '2';
          }
          number = "7" + fullCode + pattern + number;
        } else {
          // With fullCode "49512", "123456" totals 11 characters, so only the first 4 code
          // characters are used: "74951123456"; numbers longer than 7 are left unchanged.
          if (number.length() <= 7) {
            String pattern = "";
            for (int i = 0; i < (10 - number.length()); i++) {
              pattern += fullCode.toCharArray()[i];
            }
            number = "7" + pattern + number;
          }
        }
      }
    }

    return number;
  } //normalize

  public static Resolver getInstance()
  {
    if (instance == null) {
      instance = new Resolver();
    }
    return instance;
  }

  public void setAreaCode(String areaCode)
  {
    // Codes shorter than 3 or longer than 6 characters are ignored.
    if ((areaCode.length() < 3) || (areaCode.length() > 6))
      return;

    this.fullCode = areaCode;
    this.areaCode = areaCode.substring(0, 3);
  }
}
