/*
 * A settings screen with login, password and phone fields that copies the non-empty entries into
 * the MainForm singleton, saves them, and, when all three are filled, schedules a background
 * account check. The check runs on a new thread started from a timer task. It calls
 * SmsClient.registerDefault and reads "balance" and "code" from the XML reply. On code "200" it
 * saves the settings, records the balance in BalanceForm2 and returns to the main menu; otherwise
 * it writes the code into statusItem and shows the singleton instance again. Any exception in the
 * check shows AlertForm with the server data error.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import app.SmsClient;
import app.UiStrings;

/**
 * Проверка баланса по логину и паролю
 */
public class BalanceForm extends Form implements CommandListener {

    /**
     * Holds the message for a failed check; it starts empty and is written only from the check
     * thread.
     */
    private StringItem statusItem;
    private TextField loginField;
    /**
     * One timer per form; each check is scheduled on it 20 ms after the sign-in command.
     */
    private Timer timer = new Timer();
    /**
     * Set lazily by getInstance; the check task shows this object again after a failed check.
     */
    private static BalanceForm instance = null;
    private TextField passwordField;
    private TextField phoneField;

    /**
     * The fields are created before buildForm because buildForm appends them; an exception from
     * buildForm is printed and leaves a partly built form.
     */
    public BalanceForm() {
        super(UiStrings.getInstance().getSettings());
        passwordField = new TextField(UiStrings.getInstance().getPassword(), "", 20, TextField.PASSWORD);
        loginField = new TextField(UiStrings.getInstance().getLoginLabel(), "", 20, TextField.ANY);
        phoneField = new TextField(UiStrings.getInstance().getPhoneNumber(), "", 20, TextField.PHONENUMBER);
        statusItem = new StringItem("", "");
        try {
            buildForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if (c.getCommandType() == Command.SCREEN) {

            // Only non-empty entries overwrite MainForm's values, so a blank field keeps the value
            // stored earlier.
            if (loginField.getString().length() > 0) {
                MainForm.getInstance().setLogin(loginField.getString());
            }
            if (passwordField.getString().length() > 0) {
                MainForm.getInstance().setPassword(passwordField.getString());
            }
            if (phoneField.getString().length() > 0) {
                MainForm.getInstance().setPhone(phoneField.getString());
            }

            // The returned "login changed" flag is ignored here, so this path does not start
            // MainForm's own check.
            MainForm.getInstance().saveSettings();

            // The check needs all three values, and SmsClient.loadSettings runs on this thread
            // before the task is scheduled.
            if (loginField.getString().length() > 0 && passwordField.getString().length() > 0 && phoneField.getString().length() > 0) {
                SmsClient.getInstance().loadSettings();
                BalanceCheckTask logincheck = new BalanceCheckTask();
                timer.schedule(logincheck, 20);
            }
        }
    }

    public static BalanceForm getInstance() {
        if (instance == null) {
            instance = new BalanceForm();
        }
        return instance;
    }

    private void buildForm() throws Exception {
        this.setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getSignIn(), Command.SCREEN, 1));
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));

        append(new StringItem("", "Comtube "));
        append(new StringItem("", UiStrings.getInstance().getHelpNewAccount()));

        append(loginField);
        append(passwordField);
        append(phoneField);
        append(statusItem);

        String supportinfo = "comtube.ru ";
        append(new StringItem("", supportinfo));
        append(new StringItem("", "version : " + MainMenu.VERSION));
        append(new StringItem("", "author J. Doe "));
        append(new StringItem("", "devstudio.example "));
        append(new StringItem("", "info@devstudio.example "));
    }

    /**
     * проверка учетной записи (баланса)
     */
    private class BalanceCheckTask extends TimerTask {

        /**
         * The timer thread only starts another thread, so the network call does not hold up the
         * shared timer.
         */
        public void run() {
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        String result = SmsClient.getInstance().registerDefault();
                        String balance = SmsClient.getInstance().extractXmlValue(result,"balance");
                        String accInfo = SmsClient.getInstance().extractXmlValue(result,"code");
                        // The check result is set to "1" for every reply that gets this far,
                        // before its code is examined.
                        MainForm.getInstance().setCheckResult("1");
                        if (accInfo.equals("200")) {
                            MainForm.getInstance().saveSettings();
                            BalanceForm2.getInstance().addEntry(balance);
                            BalanceForm2.getInstance().refreshBalance();
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
                        } else {
                            // For login "user1" and code "401" the text reads
                            // "<invalid-credentials text>: user1 ; code = 401".
                            statusItem.setText(UiStrings.getInstance().getInvalidCredentials() + ": " + loginField.getString() + " ; code = " + accInfo);
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(instance);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getServerDataFailed());
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    }
                }
            })).start();
        }
    }
}
