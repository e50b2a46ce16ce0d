/*
 * Account settings screen that collects a login and password, stores them through MainForm and,
 * when both are filled in, signs in in the background. The OK command writes whichever fields are
 * non-empty and saves the settings. If both fields were entered, it also reloads the client
 * settings and schedules SaveTask on the form's Timer 20 ms later, then returns to the main menu.
 * SaveTask starts its own thread, shows a requesting-data screen and fetches the profile.
 * Depending on the response code it ends on the main menu or on the shared AlertForm.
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

public class AccountForm
        extends Form
        implements CommandListener {
    private TextField passwordField;
    private TextField loginField;
    private static AccountForm instance = null;
    /**
     * One Timer per form. Each qualifying OK press schedules a new SaveTask on it, so repeated
     * presses queue separate profile requests.
     */
    private Timer timer = new Timer();

    public AccountForm() {
        super(UiStrings.getInstance().getSettings());
        // Both fields allow 20 characters.
        this.passwordField = new TextField(UiStrings.getInstance().getPassword(), "", 20, TextField.PASSWORD);
        this.loginField = new TextField(UiStrings.getInstance().getLoginLabel(), "", 20, TextField.ANY);
        // Errors from init are printed and swallowed, so a failure leaves a partly built form
        // rather than making getInstance fail.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {

            // An empty field leaves the stored value untouched, so the user can change only the
            // login or only the password.
            if (loginField.getString().length() > 0) {
                MainForm.getInstance().setLogin(loginField.getString());
            }
            if (passwordField.getString().length() > 0) {
                MainForm.getInstance().setPassword(passwordField.getString());
            }

            // The settings are saved on every OK, even when both fields are empty.
            MainForm.getInstance().saveSettings();

            // The profile request needs both fields non-empty in this submission; a login or
            // password stored earlier does not count.
            if ((loginField.getString().length() > 0) && (passwordField.getString().length() > 0)) {
                // This runs before the task is scheduled, so the settings reload always happens
                // ahead of the profile request.
                SmsClient.getInstance().loadSettings();

                SaveTask task = new SaveTask();
                timer.schedule(task, 20);
            }
            // The main menu is shown at once; SaveTask later replaces it with its own screens.
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }


    }

    /**
     * Lazy singleton without synchronization. The first call builds the form and all its items.
     */
    public static AccountForm getInstance() {
        if (instance == null)
            instance = new AccountForm();
        return instance;
    }

    private void init() throws Exception {


        setCommandListener(this);
        // commandAction reacts only to the OK command type, so this command is the one that
        // triggers saving.
        addCommand(new Command(UiStrings.getInstance().getSignIn(), Command.OK, 1));


        append(new StringItem("", "Comtube "));
        append(new StringItem("", UiStrings.getInstance().getHelpAccount()));


        append(loginField);
        append(passwordField);


        append(new StringItem("", "comtube.ru "));
        append(new StringItem("", "version : " + MainMenu.VERSION));
        append(new StringItem("", "author Jane Doe "));
        append(new StringItem("", "devstudio.example "));
        append(new StringItem("", "info@devstudio.example "));


    }

    /**
     * Runs on the Timer thread and hands the network work to a new thread, so the timer thread
     * returns right after starting it.
     */
    private class SaveTask extends TimerTask {

        public void run() {
            new Thread(new Runnable() {

                public void run() {
                    Display.getDisplay(IPPhone.getInstance()).setCurrent(new MessageForm(UiStrings.getInstance().getRequestingData()));

                    try {
                        String responseProf = SmsClient.getInstance().getProfile();
                        String responseClient = SmsClient.getInstance().extractXmlValue(responseProf, "value");
                        // A single-space value is treated as no phone number and stored as an
                        // empty string.
                        if (responseClient.equals(" ")) responseClient = "";
                        String responseBal = SmsClient.getInstance().extractXmlValue(responseProf, "balance");
                        String responseCode = SmsClient.getInstance().extractXmlValue(responseProf, "code");
                        // Code "150" sets the check result to "0"; any other code, including
                        // "200", sets it to "1".
                        if (responseCode.equals("150")) {
                            MainForm.getInstance().setCheckResult("0");
                        } else {
                            MainForm.getInstance().setCheckResult("1");
                        }


                        // Only "200" stores the phone, saves the settings again and records the
                        // balance. Any other code is shown between the getServerRejected and getEnterCredentialsHint
                        // texts.
                        if (responseCode.equals("200")) {
                            MainForm.getInstance().setPhone(responseClient);
                            // The settings are saved a second time so that the phone number just
                            // received is persisted.
                            MainForm.getInstance().saveSettings();
                            BalanceForm2.getInstance().addEntry(responseBal);
                            BalanceForm2.getInstance().refreshBalance();
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
                        } else {

                            AlertForm.getInstance().setMessage(UiStrings.getInstance().getServerRejected() + responseCode + UiStrings.getInstance().getEnterCredentialsHint());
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
