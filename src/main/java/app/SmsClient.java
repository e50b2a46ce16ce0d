/*
 * Talks to a remote telephony web API over HTTP: each public operation builds a query string from
 * the login, password and area code read out of MainForm, normalizes phone numbers through the
 * shared Resolver, signs the query, sends it through request and picks values out of the
 * plain-text reply with small substring helpers. Signed queries are hashed by Signer over the
 * query text plus '&&password=' and the password, and the result is appended last as the signature
 * parameter. Call, conference, balance and SMS operations share the static lastRequestTime and
 * return an empty string when invoked within minIntervalMs of the previous accepted one. One
 * HttpConnection is kept in a field and is closed either right after each reply or at the start of
 * the next request, depending on a MainForm setting.
 */
package app;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import midlet.MainForm;

/**
 * getInstance creates one object lazily and reuses it. The constructor is public as well, so extra
 * instances would share the static throttle timestamp but keep their own connection and settings.
 */
public class SmsClient {

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static SmsClient instance = null;
    /**
     * Filled by loadSettings. It is added raw after '&&password=' to every string that is signed,
     * and sent through encodeText in register and confirmCode.
     */
    private String password;
    /**
     * Connection of the latest request. It stays open after the reply when closeAfterRequest is
     * false, and the next request closes it before opening a new one.
     */
    public HttpConnection connection;
    /**
     * Its result for the query plus '&&password=' and the password becomes the signature parameter
     * of each signed request.
     */
    Signer signer = new Signer();
    /**
     * Built by loadSettings from the agent id, the login and the raw password.
     */
    String authQuery = "";
    private String username;
    /**
     * Pushed into the shared Resolver before numbers are normalized.
     */
    private String areaCode;
    /**
     * Copied from MainForm by loadSettings. When true, request closes the connection and clears
     * the field once the reply has been read.
     */
    private boolean closeAfterRequest = true;
    /**
     * Static, so the throttle is shared by every instance. Starting at 0 lets the first throttled
     * call through, since the current time is far beyond 1500 ms.
     */
    public static long lastRequestTime = 0;
    /**
     * Example: an accepted call at t=10000 ms sets the timestamp. A second call at 11200 gives
     * 11200 < 11500, so it returns "" without any request. A call at 11500 or later is accepted.
     */
    private static final long minIntervalMs = 1500;

    /**
     * Settings are read once here. Later changes in MainForm take effect only when loadSettings is
     * called again.
     */
    public SmsClient() {
        loadSettings();
    }

    /**
     * Registers the login together with the phone number held by MainForm, normalized by Resolver.
     * This query is not signed, and the raw reply, at most 1000 characters, goes back to the
     * caller. Not throttled.
     */
    public String register(String backUp) throws Exception {
        String prefix = "http://api.comtube.com/scripts/api/user.php?";
        String regPhoneNumber = MainForm.getInstance().getPhone();

        Resolver.getInstance().setAreaCode(areaCode);
        String resolvedPhoneNumber = Resolver.getInstance().normalize(regPhoneNumber);

        // Only the password goes through encodeText. The login and the mobile number are inserted
        // as they are.
        String query = "action=register&" +
                "agent=YOUR_AGENT_ID&" +
                "login=" + username + "&" +
                "mobile=" + resolvedPhoneNumber + "&" +
                "password=" + encodeText(password) + "&" +
                "type=" + "xml";

        // The password goes in the body, not in the address
        String data = request(query, prefix, 1000, true);

        return data;
    }

    /**
     * Sends the confirmation code along with the normalized MainForm phone number and returns the
     * raw reply, at most 500 characters. Parameters are kept in alphabetical order by name, as in
     * every other signed query in this class. Not throttled.
     */
    public String confirmCode(String code) throws Exception {
        String prefix = "http://api.comtube.ru/scripts/userinfo_api/register.php?";
        String regPhoneNumber = MainForm.getInstance().getPhone();

        Resolver.getInstance().setAreaCode(areaCode);
        String resolvedPhoneNumber = Resolver.getInstance().normalize(regPhoneNumber);

        String query = "agent=YOUR_AGENT_ID&" +
                "code=" + code + "&" +
                "mobile=" + resolvedPhoneNumber + "&" +
                "password=" + encodeText(password) + "&" +
                "type=" + "xml" + "&" +
                "username=" + username;

        // The signature covers the parameter text exactly as built, so every parameter must be in
        // place before this call and the signature appended last.
        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        // The query is the POST body and prefix is the address.
        String data = request(query, prefix, 500, true);

        return data;
    }

    /**
     * Asks the service to place a call to each given number. Each number is normalized and encoded
     * as number1, number2 and so on, in array order. An empty array sends no numbers and adds no
     * tariff lines. A throttled call returns "".
     */
    public String callNumbers(String numbers[]) throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        Resolver.getInstance().setAreaCode(areaCode);
        String prefix = "http://api.comtube.ru/scripts/api/callback.php?";

        String query = "action=call&" +
                "agent=YOUR_AGENT_ID";

        // Example: for two numbers the query reads action=call&agent=…&number1=…&number2=…, then
        // username.
        for (int i = 0; i < numbers.length; i++) {
            query = query + "&number" + (i + 1) + "=" + encodeText(Resolver.getInstance().normalize(numbers[i]));
        }

        query = query + "&username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        // Here the body is empty and the whole signed query travels in the address.
        String data = request("", prefix + query, 500, true);

        // Both values come from the reply's code and desc elements. A missing element yields "".
        String code = extractXmlValue(data, "code");
        String desc = extractXmlValue(data, "desc");

        String response = desc;
        // Success here is judged by desc being exactly "OK", while callWebphone and
        // createConference test code against "0".
        if (!desc.equals("OK")) {
            response = UiStrings.getInstance().getErrorReason() + desc + " (" + code + ")";
        } else {
            response = UiStrings.getInstance().getExpectCall();
        }

        response = response+" \n";

        for (int i = 0; i < numbers.length; i++) {
            // Each getPrice call is a further HTTP request made outside the throttle, and it does
            // not update lastRequestTime.
            String priceInfo = getPrice(numbers[i], false, false);
            response = response + UiStrings.getInstance().getTariff() + (i+1) + " = " + priceInfo+" \n";
        }

        return response;
    }

    /**
     * Works as callNumbers does, but uses a different endpoint, has no action parameter, and
     * treats the reply as a success when code equals "0".
     */
    public String callWebphone(String numbers[]) throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        Resolver.getInstance().setAreaCode(areaCode);

        String prefix = "http://api.comtube.ru/scripts/webphone_api/webphone.php?";
        String query = "agent=YOUR_AGENT_ID";

        for (int i = 0; i < numbers.length; i++) {
            query = query + "&number" + (i + 1) + "=" + encodeText(Resolver.getInstance().normalize(numbers[i]));
        }

        query = query + "&username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, true);

        String code = extractXmlValue(data, "code");
        String desc = extractXmlValue(data, "desc");

        String response = desc;
        if (!code.equals("0")) {
            response = UiStrings.getInstance().getErrorReason() + desc + " (" + code + ")";
        } else {
            response = UiStrings.getInstance().getExpectCall();
        }

        response = response+" \n";

        for (int i = 0; i < numbers.length; i++) {
            String priceInfo = getPrice(numbers[i], false, false);
            response = response + UiStrings.getInstance().getTariff() + (i+1) + " = " + priceInfo+" \n";
        }

        return response;
    }

    /**
     * Starts a conference among the given numbers. The array needs at least one element, and its
     * entries are replaced in place by their normalized form, so the caller sees the change.
     */
    public String startConference(String numbers[]) throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Resolver.getInstance().normalize(numbers[i]);
        }

        String prefix = "http://api.comtube.ru/scripts/api/cnf.php?";

        // The first number is always included. Later ones join the list only when longer than two
        // characters after normalization, separated by encodeText(";"), which gives "%3B".
        String query = "action=start" +
                "&agent=YOUR_AGENT_ID" +
                "&numbers=" + numbers[0];

        // Example: normalized values 111, 22, 333 produce numbers=111%3B333. The short entry is
        // skipped.
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i].length() > 2) {
                query = query + encodeText(";") + numbers[i];
            }
        }

        query = query + "&username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, true);

        String code = extractXmlValue(data, "code");
        String desc = extractXmlValue(data, "desc");

        String response = desc;
        if (!desc.equals("OK")) {
            response = UiStrings.getInstance().getErrorReason() + desc + " (" + code + ")";
        } else {
            response = UiStrings.getInstance().getExpectCall();
        }

        response = response+" \n";

        // The same length filter applies here, but the label uses the array position. In the
        // example above, the lines read as tariff 1 and tariff 3.
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].length() > 2) {
                String priceInfo = getPrice(numbers[i], false, false);
                response = response + UiStrings.getInstance().getTariff() + (i+1) + " = " + priceInfo+" \n";
            }
        }

        return response;
    }

    /**
     * Element 0 is sent as owner and element 1 as number, and the array needs at least two
     * elements. The entries are normalized in place and are not passed through encodeText.
     */
    public String createConference(String numbers[]) throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Resolver.getInstance().normalize(numbers[i]);
        }

        String prefix = "http://api.comtube.ru/scripts/webconf_api/webconf.php?";

        String query = "agent=YOUR_AGENT_ID" +
                "&number=" + numbers[1];

        // Extra participants are numbered i - 1. Example: for indices 2, 3 and 4 with index 3 too
        // short, number1 and number3 are sent.
        for (int i = 2; i < numbers.length; i++) {
            if (numbers[i].length() > 2) {
                query = query + "&number" + (i - 1) + "=" + numbers[i];
            }
        }

        // The owner parameter is appended after the participant numbers, which keeps the names in
        // alphabetical order before signing.
        query = query + "&owner=" + numbers[0];
        query = query + "&username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, true);

        String code = extractXmlValue(data, "code");
        String desc = extractXmlValue(data, "desc");

        String response = desc;
        // A code of "0" counts as success here. Tariff lines are then added for every entry longer
        // than two characters, including the owner.
        if (!code.equals("0")) {
            response = UiStrings.getInstance().getErrorReason() + desc + " (" + code + ")";
        } else {
            response = UiStrings.getInstance().getExpectCall();
        }

        response = response+" \n";

        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].length() > 2) {
                String priceInfo = getPrice(numbers[i], false, false);
                response = response + UiStrings.getInstance().getTariff() + (i+1) + " = " + priceInfo+" \n";
            }
        }

        return response;
    }

    /**
     * Hands over to register, which takes the number it registers from MainForm.
     */
    public String registerPhone(String numberToReg) throws Exception {
        return register(numberToReg);
    }

    // Encodes a single character for a URL query; Cyrillic letters use cp1251 codes
    String encodeChar(String ch) {
        // Each branch below assigns a value, so the result is never left empty.
        String knDigit = "";

        // Spaces follow form encoding as '+', so a literal '+' has to become %2B or the server
        // would read it back as a space.
        if (ch.equals(" ")) {
            knDigit = "+";
        } else if (ch.equals("+")) {
            knDigit = "%2B";
        } else if (ch.equals("\u0430")) {
            knDigit = "%E0";
        } else if (ch.equals("\u0431")) {
            knDigit = "%E1";
        } else if (ch.equals("\u0432")) {
            knDigit = "%E2";
        } else if (ch.equals("\u0433")) {
            knDigit = "%E3";
        } else if (ch.equals("\u0434")) {
            knDigit = "%E4";
        } else if (ch.equals("\u0435")) {
            knDigit = "%E5";
        } else if (ch.equals("\u0451")) {
            knDigit = "%B8";
        } else if (ch.equals("\u0436")) {
            knDigit = "%E6";
        } else if (ch.equals("\u0437")) {
            knDigit = "%E7";
        } else if (ch.equals("\u0438")) {
            knDigit = "%E8";
        } else if (ch.equals("\u0439")) {
            knDigit = "%E9";
        } else if (ch.equals("\u043a")) {
            knDigit = "%EA";
        } else if (ch.equals("\u043b")) {
            knDigit = "%EB";
        } else if (ch.equals("\u043c")) {
            knDigit = "%EC";
        } else if (ch.equals("\u043d")) {
            knDigit = "%ED";
        } else if (ch.equals("\u043e")) {
            knDigit = "%EE";
        } else if (ch.equals("\u043f")) {
            knDigit = "%EF";
        } else if (ch.equals("\u0440")) {
            knDigit = "%F0";
        } else if (ch.equals("\u0441")) {
            knDigit = "%F1";
        } else if (ch.equals("\u0442")) {
            knDigit = "%F2";
        } else if (ch.equals("\u0443")) {
            knDigit = "%F3";
        } else if (ch.equals("\u0444")) {
            knDigit = "%F4";
        } else if (ch.equals("\u0445")) {
            knDigit = "%F5";
        } else if (ch.equals("\u0446")) {
            knDigit = "%F6";
        } else if (ch.equals("\u0447")) {
            knDigit = "%F7";
        } else if (ch.equals("\u0448")) {
            knDigit = "%F8";
        } else if (ch.equals("\u0449")) {
            knDigit = "%F9";
        } else if (ch.equals("\u044a")) {
            knDigit = "%FA";
        } else if (ch.equals("\u044b")) {
            knDigit = "%FB";
        } else if (ch.equals("\u044c")) {
            knDigit = "%FC";
        } else if (ch.equals("\u044d")) {
            knDigit = "%FD";
        } else if (ch.equals("\u044e")) {
            knDigit = "%FE";
        } else if (ch.equals("\u044f")) {
            knDigit = "%FF";
        } else if (ch.equals("\u0410")) {
            knDigit = "%C0";
        } else if (ch.equals("\u0411")) {
            knDigit = "%C1";
        } else if (ch.equals("\u0412")) {
            knDigit = "%C2";
        } else if (ch.equals("\u0413")) {
            knDigit = "%C3";
        } else if (ch.equals("\u0414")) {
            knDigit = "%C4";
        } else if (ch.equals("\u0415")) {
            knDigit = "%C5";
        } else if (ch.equals("\u0401")) {
            knDigit = "%A8";
        } else if (ch.equals("\u0416")) {
            knDigit = "%C6";
        } else if (ch.equals("\u0417")) {
            knDigit = "%C7";
        } else if (ch.equals("\u0418")) {
            knDigit = "%C8";
        } else if (ch.equals("\u0419")) {
            knDigit = "%C9";
        } else if (ch.equals("\u041a")) {
            knDigit = "%CA";
        } else if (ch.equals("\u041b")) {
            knDigit = "%CB";
        } else if (ch.equals("\u041c")) {
            knDigit = "%CC";
        } else if (ch.equals("\u041d")) {
            knDigit = "%CD";
        } else if (ch.equals("\u041e")) {
            knDigit = "%CE";
        } else if (ch.equals("\u041f")) {
            knDigit = "%CF";
        } else if (ch.equals("\u0420")) {
            knDigit = "%D0";
        } else if (ch.equals("\u0421")) {
            knDigit = "%D1";
        } else if (ch.equals("\u0422")) {
            knDigit = "%D2";
        } else if (ch.equals("\u0423")) {
            knDigit = "%D3";
        } else if (ch.equals("\u0424")) {
            knDigit = "%D4";
        } else if (ch.equals("\u0425")) {
            knDigit = "%D5";
        } else if (ch.equals("\u0426")) {
            knDigit = "%D6";
        } else if (ch.equals("\u0427")) {
            knDigit = "%D7";
        } else if (ch.equals("\u0428")) {
            knDigit = "%D8";
        } else if (ch.equals("\u0429")) {
            knDigit = "%D9";
        } else if (ch.equals("\u042a")) {
            knDigit = "%DA";
        } else if (ch.equals("\u042b")) {
            knDigit = "%DB";
        } else if (ch.equals("\u042c")) {
            knDigit = "%DC";
        } else if (ch.equals("\u042d")) {
            knDigit = "%DD";
        } else if (ch.equals("\u042e")) {
            knDigit = "%DE";
        } else if (ch.equals("\u042f")) {
            knDigit = "%DF";
        } else if (ch.equals("!")) {
            knDigit = "%21";
        } else if (ch.equals("@")) {
            knDigit = "%40";
        } else if (ch.equals("$")) {
            knDigit = "%24";
        } else if (ch.equals("%")) {
            knDigit = "%25";
        } else if (ch.equals("^")) {
            knDigit = "%5E";
        } else if (ch.equals("&")) {
            knDigit = "%26";
        } else if (ch.equals("*")) {
            knDigit = "%2A";
        } else if (ch.equals("(")) {
            knDigit = "%28";
        } else if (ch.equals(")")) {
            knDigit = "%29";
        } else if (ch.equals("[")) {
            knDigit = "%5B";
        } else if (ch.equals("]")) {
            knDigit = "%5D";
        } else if (ch.equals("{")) {
            knDigit = "%7B";
        } else if (ch.equals("}")) {
            knDigit = "%7D";
        } else if (ch.equals("\u2116")) {
            knDigit = "%B9";
        } else if (ch.equals("_")) {
            knDigit = "_";
        } else if (ch.equals("-")) {
            knDigit = "-";
        } else if (ch.equals("+")) {
            knDigit = "%2B";
        } else if (ch.equals("*")) {
            knDigit = "%2A";
        } else if (ch.equals("/")) {
            knDigit = "%2F";
        } else if (ch.equals("=")) {
            knDigit = "%3D";
        } else if (ch.equals("|")) {
            knDigit = "%7C";
        } else if (ch.equals("'")) {
            knDigit = "%27";
        } else if (ch.equals("?")) {
            knDigit = "%3F";
        } else if (ch.equals(".")) {
            knDigit = ".";
        } else if (ch.equals(",")) {
            knDigit = "%2C";
        } else if (ch.equals(":")) {
            knDigit = "%3A";
        } else if (ch.equals(";")) {
            knDigit = "%3B";
        } else if (ch.equals("a")) {
            knDigit = "a";
        } else if (ch.equals("b")) {
            knDigit = "b";
        } else if (ch.equals("c")) {
            knDigit = "c";
        } else if (ch.equals("d")) {
            knDigit = "d";
        } else if (ch.equals("e")) {
            knDigit = "e";
        } else if (ch.equals("f")) {
            knDigit = "f";
        } else if (ch.equals("g")) {
            knDigit = "g";
        } else if (ch.equals("h")) {
            knDigit = "h";
        } else if (ch.equals("i")) {
            knDigit = "i";
        } else if (ch.equals("j")) {
            knDigit = "j";
        } else if (ch.equals("k")) {
            knDigit = "k";
        } else if (ch.equals("l")) {
            knDigit = "l";
        } else if (ch.equals("m")) {
            knDigit = "m";
        } else if (ch.equals("n")) {
            knDigit = "n";
        } else if (ch.equals("o")) {
            knDigit = "o";
        } else if (ch.equals("p")) {
            knDigit = "p";
        } else if (ch.equals("q")) {
            knDigit = "q";
        } else if (ch.equals("r")) {
            knDigit = "r";
        } else if (ch.equals("s")) {
            knDigit = "s";
        } else if (ch.equals("t")) {
            knDigit = "t";
        } else if (ch.equals("u")) {
            knDigit = "u";
        } else if (ch.equals("v")) {
            knDigit = "v";
        } else if (ch.equals("w")) {
            knDigit = "w";
        } else if (ch.equals("x")) {
            knDigit = "x";
        } else if (ch.equals("y")) {
            knDigit = "y";
        } else if (ch.equals("z")) {
            knDigit = "z";
        } else if (ch.equals("A")) {
            knDigit = "A";
        } else if (ch.equals("B")) {
            knDigit = "B";
        } else if (ch.equals("C")) {
            knDigit = "C";
        } else if (ch.equals("D")) {
            knDigit = "D";
        } else if (ch.equals("E")) {
            knDigit = "E";
        } else if (ch.equals("F")) {
            knDigit = "F";
        } else if (ch.equals("G")) {
            knDigit = "G";
        } else if (ch.equals("H")) {
            knDigit = "H";
        } else if (ch.equals("I")) {
            knDigit = "I";
        } else if (ch.equals("J")) {
            knDigit = "J";
        } else if (ch.equals("K")) {
            knDigit = "K";
        } else if (ch.equals("L")) {
            knDigit = "L";
        } else if (ch.equals("M")) {
            knDigit = "M";
        } else if (ch.equals("N")) {
            knDigit = "N";
        } else if (ch.equals("O")) {
            knDigit = "O";
        } else if (ch.equals("P")) {
            knDigit = "P";
        } else if (ch.equals("Q")) {
            knDigit = "Q";
        } else if (ch.equals("R")) {
            knDigit = "R";
        } else if (ch.equals("S")) {
            knDigit = "S";
        } else if (ch.equals("T")) {
            knDigit = "T";
        } else if (ch.equals("U")) {
            knDigit = "U";
        } else if (ch.equals("V")) {
            knDigit = "V";
        } else if (ch.equals("W")) {
            knDigit = "W";
        } else if (ch.equals("X")) {
            knDigit = "X";
        } else if (ch.equals("Y")) {
            knDigit = "Y";
        } else if (ch.equals("Z")) {
            knDigit = "Z";
        } else if (ch.equals("0")) {
            knDigit = "0";
        } else if (ch.equals("1")) {
            knDigit = "1";
        } else if (ch.equals("2")) {
            knDigit = "2";
        } else if (ch.equals("3")) {
            knDigit = "3";
        } else if (ch.equals("4")) {
            knDigit = "4";
        } else if (ch.equals("5")) {
            knDigit = "5";
        } else if (ch.equals("6")) {
            knDigit = "6";
        } else if (ch.equals("7")) {
            knDigit = "7";
        } else if (ch.equals("8")) {
            knDigit = "8";
        } else if (ch.equals("7")) {
            knDigit = "7";
        } else if (ch.equals("9")) {
            knDigit = "9";
        } else {
            // Any other character goes as its cp1251 byte; one that cp1251 lacks goes as '?'
            try {
                // The byte is masked to 0..255, and OR-ing in 0x100 forces three hex digits, so
                // substring(1) keeps two digits with any leading zero. Example: '~' gives 0x7E |
                // 0x100 = 0x17E, which becomes "17e", then "7e", then "%7E". A tab gives "%09".
                knDigit = "%" + Integer.toHexString(0x100 | (ch.getBytes("windows-1251")[0] & 0xFF)).substring(1).toUpperCase();
            } catch (Exception e) {
                knDigit = "%3F";
            }
        }

        return knDigit;
    }

    /**
     * Encodes one character at a time through encodeChar and joins the pieces. An empty text gives
     * "".
     */
    String encodeText(String text) {
        String res = "";
        for (int i = 0; i < text.length(); i++) {
            res = res + encodeChar(text.substring(i, i + 1));
        }
        return res;
    }

    /**
     * Finds the first plain-text occurrence of the field name and skips one character after it,
     * which is the '>' of an opening tag. It then cuts the rest two characters before the next
     * occurrence of the name, which drops the "</". Example: "<code>0</code>" with "code" matches
     * at 1, leaving "0</code>"; the second match at 3 yields "0".
     */
    public String extractXmlValue(String data, String field) {
        int fieldLength = field.length();
        int dataLength = data.length();

        // Data no longer than the name cannot hold it, so "" is returned. The same happens when no
        // match is found, because the second loop never runs on an empty result.
        if (dataLength <= fieldLength) {
            return "";
        }

        int end = dataLength - fieldLength;

        String result = "";
        for (int i = 0; i < end; i++) {
            if (data.substring(i, i + fieldLength).equals(field)) {
                result = data.substring(i + fieldLength + 1);
                break;
            }
        }

        int end2 = result.length() - fieldLength;
        for (int i = 0; i < end2; i++) {
            if (result.substring(i, i + fieldLength).equals(field)) {
                result = result.substring(0, i - 2);
                break;
            }
        }

        return result;
    }

    /**
     * Returns the text between the delimiter numbered fieldNum (counted from 0) and the next
     * delimiter, or up to the end. Text before the first delimiter is never returned. Example:
     * "a;b;c;d" with fieldNum 1 gives "c". Too few delimiters gives "".
     */
    public String getField(String data, char delimeter, int fieldNum) {
        char c[] = data.toCharArray();
        String str = "";

        int numOfField = 0;

        for (int i = 0; i < data.length(); i++) {
            if (c[i] == delimeter) {

                if (numOfField == fieldNum) {
                    for (int j = i + 1; j < data.length(); j++) {
                        if (c[j] == delimeter)
                            break;
                        str = str + c[j];
                    }
                    return str;
                }
                numOfField++;

            }
        }
        return str;
    }

    /**
     * Starts like extractXmlValue, then cuts the rest at the first '<'. Example: "<sum>12.5</sum>"
     * with "sum" leaves "12.5</sum>", and the '<' at index 4 yields "12.5".
     */
    public String extractTagValue(String data, String field) {
        int fieldLength = field.length();
        int dataLength = data.length();

        if (dataLength <= fieldLength) {
            return "";
        }

        int end = dataLength - fieldLength;

        String result = "";
        for (int i = 0; i < end; i++) {
            if (data.substring(i, i + fieldLength).equals(field)) {
                result = data.substring(i + fieldLength + 1);
                break;
            }
        }

        // Only the first result.length() minus the name's length characters are scanned for '<'.
        int end2 = result.length() - fieldLength;
        for (int i = 0; i < end2; i++) {
            if (result.substring(i, i + 1).equals("<")) {
                result = result.substring(0, i);
                break;
            }
        }

        return result;
    }

    /**
     * Follows the same steps as extractTagValue: skip one character past the first match of the
     * name, then stop at the first '<'.
     */
    public String extractBetween(String data, String field) {
        int fieldLength = field.length();
        int dataLength = data.length();

        if (dataLength <= fieldLength) {
            return "";
        }

        int end = dataLength - fieldLength;

        String result = "";
        for (int i = 0; i < end; i++) {
            if (data.substring(i, i + fieldLength).equals(field)) {
                result = data.substring(i + fieldLength + 1);
                break;
            }
        }

        int end2 = result.length() - fieldLength;
        for (int i = 0; i < end2; i++) {
            if (result.substring(i, i + 1).equals("<")) {
                result = result.substring(0, i);
                break;
            }
        }

        return result;
    }

    /**
     * A throttled, signed balance request with an XML reply. It returns the balance and currency
     * values joined by a space, so a reply lacking both gives " ".
     */
    public String getBalance() throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        String prefix = "http://api.comtube.ru/scripts/api/user.php?";
        String query = "action=balance&" +
                "agent=YOUR_AGENT_ID&" +
                "type=xml&" +
                "username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, true);

        String balance = extractBetween(data, "balance");
        String crcy = extractBetween(data, "crcy");
        return balance + " " + crcy;
    }

    /**
     * Same throttle and parsing as getBalance, but against the HTML balance endpoint.
     */
    public String getBalanceHtml() throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        String prefix = "http://api.comtube.ru/scripts/balance/balance.php?";
        String query = "agent=YOUR_AGENT_ID&" +
                "type=html&" +
                "username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, true);

        String balance = extractBetween(data, "balance");
        String crcy = extractBetween(data, "crcy");
        return balance + " " + crcy;
    }

    public static SmsClient getInstance() {
        if (instance == null) {
            instance = new SmsClient();
        }
        return instance;
    }

    /**
     * Looks up the price for calls to a number, or for SMS when outToNumber selects srv_code
     * SMSOUT. It is not throttled, which is why the call and conference methods can invoke it
     * right after their own request.
     */
    public String getPrice(String numbTo, boolean outToNumber, boolean history) throws Exception {
        Resolver.getInstance().setAreaCode(areaCode);
        String resolvedPhoneNumber = Resolver.getInstance().normalize(numbTo);

        String prefix = "http://api.comtube.com/scripts/api/tariffs.php?";
        String query = "action=getprice&keywords=";
        query = query + "&number=" + resolvedPhoneNumber;

        if (outToNumber) {
            query = query + "&srv_code=SMSOUT";
        } else {
            query = query + "&srv_code=";
        }

        query = query + "&type=" + "html";
        query = query + "&username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        // The history flag is passed to request as its last argument.
        String data = request("", prefix + query, 500, history);

        // The reply is a ';'-separated list; fields 8 and 9, counted from 0, hold the price and its
        // currency
        String price = getField(data, ';', 7);
        String currency = getField(data, ';', 8);
        return price + " " + currency;
    }

    /**
     * Same query as getPrice against a different endpoint, without the action parameter. The price
     * is read with extractTagValue instead of by field position.
     */
    public String getTariff(String numbTo, boolean outToNumber, boolean history) throws Exception {
        Resolver.getInstance().setAreaCode(areaCode);
        String resolvedPhoneNumber = Resolver.getInstance().normalize(numbTo);

        String prefix = "http://api.comtube.com/scripts/tariffs_api/tariffs_api.php?";
        String query = "keywords=";
        query = query + "&number=" + resolvedPhoneNumber;

        if (outToNumber) {
            query = query + "&srv_code=SMSOUT";
        } else {
            query = query + "&srv_code=";
        }

        query = query + "&type=" + "html";
        query = query + "&username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, history);

        return extractTagValue(data, "price");
    }

    /**
     * Signed profile request. It returns the raw reply, at most 1000 characters. Not throttled.
     */
    public String getProfile() throws Exception {
        String prefix = "http://api.comtube.ru/scripts/api/user.php?";
        String query = "action=profile&" +
                "agent=YOUR_AGENT_ID&" +
                "type=xml&" +
                "username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 1000, true);
        return data;
    }

    /**
     * Signed user-info request. It returns the raw reply, at most 500 characters. Not throttled.
     */
    public String getUserInfo() throws Exception {
        String prefix = "http://api.comtube.ru/scripts/userinfo_api/userinfo.php?";
        String query = "agent=YOUR_AGENT_ID&" +
                "type=xml&" +
                "username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request("", prefix + query, 500, true);
        return data;
    }

    /**
     * The first argument is the POST body and the second is the full address. The reply is
     * returned as read, capped at size characters, so longer replies are cut off before the
     * substring helpers ever see them.
     */
    private String request(String data, String query, int size, boolean closeConnection) throws Exception {
        // A connection kept open by the previous request is closed before the next one opens
        if (connection != null) {
            connection.close();
        }
        // READ_WRITE is needed because writeBody opens an output stream on this connection.
        connection = (HttpConnection) Connector.open(query, Connector.READ_WRITE);
        // The body has to be written before the input stream is opened, since reading the reply is
        // what sends the request.
        writeBody(connection, data);

        String result = "";
        if (connection != null) {
            InputStream is = connection.openInputStream();

            // Reads at most 'size' characters of the reply
            for (int i = 0; i < size; i++) {
                // read() gives one byte, 0..255, or -1 at the end. Each byte becomes one char, so
                // multi-byte characters arrive as several chars.
                int c = is.read();
                char ch = (char) c;
                // Casting -1 to char produces 65535, which is the value that actually stops the
                // loop at end of stream.
                if (ch == 65535 || ch == -1) {
                    break;
                }
                result = result + ch;
            }
            is.close();
            if (closeAfterRequest) {
                connection.close();
                connection = null;
            }

            return result;
        }

        return result;
    }

    /**
     * Every request is sent as a form POST, even one with an empty body. The headers have to be
     * set before openOutputStream, because HttpConnection leaves its setup state once a stream is
     * opened.
     */
    private void writeBody(HttpConnection connection, String data) throws Exception {

        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Language", "ru-RU");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Accept-Charset", "utf-8;q=0.7,*;q=0.7");

        // The encoded queries contain only ASCII, so the default charset of getBytes does not
        // alter them.
        byte[] bytes = data.getBytes();

        OutputStream os = connection.openOutputStream();
        os.write(bytes);
        try {
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same as register; its argument is not read there.
     */
    public String registerDefault() throws Exception {
        return register("");
    }

    /**
     * Re-reads login, password, area code and the connection-closing flag from MainForm. Call it
     * after those settings change, since the request methods use only these copies.
     */
    public void loadSettings() {
        username = MainForm.getInstance().getLogin();
        password = MainForm.getInstance().getPassword();
        areaCode = MainForm.getInstance().getPrefix();
        authQuery = "agent=YOUR_AGENT_ID" +
                "&login=" + username +
                "&passw=" + password;
        closeAfterRequest = MainForm.getInstance().isClosingConnection();

        Resolver.getInstance().setAreaCode(areaCode);
    }

    /**
     * Throttled SMS send. The text goes through encodeText, which produces cp1251 codes, matching
     * the charset=cp1251 parameter. The sender is MainForm's phone number, normalized. The signed
     * query is POSTed as the body, and success is judged by desc being "OK".
     */
    public String sendSmsMessage(String numbTo, String textMessage) throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        Resolver.getInstance().setAreaCode(areaCode);
        String resolvedPhoneNumberTo = Resolver.getInstance().normalize(numbTo);

        String regPhoneNumber = MainForm.getInstance().getPhone();
        String resolvedPhoneNumberFrom = Resolver.getInstance().normalize(regPhoneNumber);

        String prefix = "http://api.comtube.ru/scripts/api/sms.php?";

        String message = encodeText(textMessage);

        String query = "action=send&" +
                "agent=YOUR_AGENT_ID&" +
                "charset=cp1251&" +
                "message=" + message + "&" +
                "number=" + resolvedPhoneNumberTo + "&" +
                "senderid=" + resolvedPhoneNumberFrom + "&" +
                "type=" + "xml" + "&" +
                "username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request(query, prefix, 1000, true);
        String code = extractXmlValue(data, "code");
        String desc = extractXmlValue(data, "desc");

        String msg = desc;
        if (desc.equals("OK")) {
            msg = UiStrings.getInstance().getMessageSent();
        } else {
            msg = UiStrings.getInstance().getMessageFailed() + " " + UiStrings.getInstance().getErrorReason() + desc + " (" + code + ")";
        }

        return msg;
    }

    /**
     * Throttled cost query for an SMS. The address has no '?' because all parameters travel in the
     * POST body. The tariff, sum and parts values are read from the HTML reply with
     * extractTagValue, and the three labelled lines are built even when a value is empty.
     */
    public String getSmsCost(String numbTo, String textMessage) throws Exception {
        long millis = Calendar.getInstance().getTime().getTime();

        if (millis < lastRequestTime + minIntervalMs) {
            return "";
        }
        lastRequestTime = millis;

        Resolver.getInstance().setAreaCode(areaCode);

        String resolvedPhoneNumberTo = Resolver.getInstance().normalize(numbTo);
        String regPhoneNumber = MainForm.getInstance().getPhone();
        String resolvedPhoneNumberFrom = Resolver.getInstance().normalize(regPhoneNumber);

        String prefix = "http://api.comtube.ru/scripts/sms_api/sendsms.php";

        String message = encodeText(textMessage);

        String query = "agent=YOUR_AGENT_ID&" +
                "from=" + resolvedPhoneNumberFrom + "&" +
                "message=" + message + "&" +
                "to=" + resolvedPhoneNumberTo + "&" +
                "type=" + "html" + "&" +
                "username=" + username;

        String signature = signer.sign(query + "&&password=" + password);
        query = query + "&signature=" + signature;
        String data = request(query, prefix, 1000, true);

        String tariff = extractTagValue(data, "tariff");
        String sum = extractTagValue(data, "sum");
        String parts = extractTagValue(data, "parts");

        String msg = UiStrings.getInstance().getTariff() + " : " + tariff + " \n";
        msg = msg + UiStrings.getInstance().getCount() + " : " + parts + " \n";
        msg = msg + UiStrings.getInstance().getAmount() + " : " + sum + " \n";

        return msg;
    }
}
