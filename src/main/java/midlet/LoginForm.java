/*
 * Sends an activation code to the server and records the balance it returns. OK schedules
 * BalanceTask 20 ms later on the form's Timer and returns to the main menu at once. The task's
 * thread shows a requesting-data screen and calls SmsClient.registerPhone with the field text. It
 * ends on the main menu or on the shared AlertForm. BACK only returns to the main menu.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.SmsClient;
import app.UiStrings;

/**
 * Activation form: its field takes the activation code. OK registers the phone in the background
 * and returns to the main menu.
 */
public class LoginForm
        extends Form
        implements CommandListener {

    private TextField codeField;
    private static LoginForm instance = null;
    private Timer timer = new Timer();

    public LoginForm() {
        super(UiStrings.getInstance().getActivate());


        // Takes up to 17 characters with the phone-number input constraint.
        codeField = new TextField(UiStrings.getInstance().getEnterActivationCode(), "", 17, TextField.PHONENUMBER);

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void commandAction(Command c, Displayable d) {


        if (c.getCommandType() == Command.OK) {

            // The code is read later by the worker thread rather than captured here, so the field
            // text at that moment is what gets sent.
            scheduleBalanceCheck();
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);

        }
        if (c.getCommandType() == Command.BACK) {

            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);

        }
    }

    public static LoginForm getInstance() {
        if (instance == null)
            instance = new LoginForm();
        return instance;
    }


    private void init() throws Exception {
        setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getSelect(), Command.OK, 1));
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
        append(codeField);

    }

    private void scheduleBalanceCheck() {
        BalanceTask task = new BalanceTask();
        // Each OK adds another task, so pressing OK twice sends the code twice.
        timer.schedule(task, 20);
    }

    private class BalanceTask extends TimerTask {

        public void run() {
            new Thread(new Runnable() {

                public void run() {
                    Display.getDisplay(IPPhone.getInstance()).setCurrent(new MessageForm(UiStrings.getInstance().getRequestingData()));

                    try {
                        String responseReg = SmsClient.getInstance().registerPhone(codeField.getString());
                        // The balance and the code are both parsed from the same registration
                        // response before the code is checked.
                        String responseBal = SmsClient.getInstance().extractXmlValue(responseReg, "balance");
                        String responseCode = SmsClient.getInstance().extractXmlValue(responseReg, "code");
                        // The check result is set to "1" whatever the code. In AccountForm, by
                        // contrast, code "150" gives "0".
                        MainForm.getInstance().setCheckResult("1");
                        // Only code "200" records the balance. Any other code is shown in the
                        // alert after the getServerRejected text.
                        if (responseCode.equals("200")) {

                            BalanceForm2.getInstance().addEntry(responseBal);
                            BalanceForm2.getInstance().refreshBalance();
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);


                        } else {
                            // Unlike AccountForm, no credentials hint is added after the code.
                            AlertForm.getInstance().setMessage(UiStrings.getInstance().getServerRejected() + responseCode);
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());

                        }
                    } catch (Exception e) {
                        // A failed request or parse shows the generic getServerDataFailed alert.
                        e.printStackTrace();
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getServerDataFailed());
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    }
                }
            }).start();
        }
    }
}
