/*
 * The main settings screen: login, password, city code, own phone, a formatting choice and a
 * connection choice. These are stored with the last account check result in a seven-slot
 * RecordStore2 named "login00". Other screens read and change them through the lazily created
 * singleton. Save writes every setting and, when the entered login differs from the stored one,
 * schedules a background check that calls SmsClient.registerDefault and stores "0", "1" or "" as
 * the check result. Save then reloads SmsClient's settings and returns to the main menu. Back
 * discards unsaved edits by reloading them from storage.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import app.ModeCodec;
import app.RecordStore2;
import app.SmsClient;
import app.UiStrings;

/**
 * Экран настроек. Хранит и управляет введенными данными,
 * запускает проверку данных учетной записи
 */
public class MainForm extends Form implements CommandListener {

    private static MainForm instance = null;
    /**
     * Slot numbers 1 to 7 below index this store, matching the capacity of 7 given at creation.
     */
    private RecordStore2 storage;
    /**
     * Shared by every login check this form schedules.
     */
    private Timer timer = new Timer();
    /**
     * Mirrors RESULT_SLOT: filled by loadSettings and written back through setCheckResult.
     */
    private String checkResult;
    private TextField loginField;
    private TextField passwordField;
    public TextField prefixField;
    public TextField phoneField;
    /**
     * Index 0 means formatting is on and index 1 means it is off; protocolChoice uses 0 to close
     * the connection and 1 to keep it.
     */
    ChoiceGroup typeChoice;
    ChoiceGroup protocolChoice;
    private StringItem statusItem;
    private StringItem hintItem;

    private static final int LOGIN_SLOT = 1;
    private static final int PASSWORD_SLOT = 2;
    private static final int PREFIX_SLOT = 3;
    private static final int PHONE_SLOT = 4;
    private static final int TYPE_SLOT = 5;
    private static final int RESULT_SLOT = 6;
    private static final int PROTOCOL_SLOT = 7;

    /**
     * The text fields are created before buildForm, because buildForm calls loadSettings, which
     * writes into them.
     */
    public MainForm() {
        super(UiStrings.getInstance().getSettings());

        passwordField = new TextField(UiStrings.getInstance().getPassword(), "", 20, TextField.PASSWORD);
        loginField = new TextField(UiStrings.getInstance().getLoginLabel(), "", 20, TextField.ANY);
        phoneField = new TextField(UiStrings.getInstance().getMyPhoneNumber(), "", 65, TextField.PHONENUMBER);
        prefixField = new TextField(UiStrings.getInstance().getCityCode(), "", 6, TextField.PHONENUMBER);
        hintItem = new StringItem("", UiStrings.getInstance().getCityCodeExample());
        statusItem = new StringItem("", UiStrings.getInstance().getPhoneExample());
        storage = new RecordStore2("login00", 7);

        try {
            buildForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Управляет поведением главного экрана настроек в ответ на события
     */
    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.SCREEN) {
            // The check is scheduled only when the login changed; SmsClient.loadSettings runs on
            // this thread right after the save, and the check starts about 20 ms later on its own
            // thread.
            if (saveSettings()) {
                LoginCheckTask logincheck = new LoginCheckTask();
                timer.schedule(logincheck, 20);
            }
            SmsClient.getInstance().loadSettings();
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if (c.getCommandType() == Command.BACK) {
            // Reloading from storage drops any edits made since the last save.
            loadSettings();
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
    }

    public static MainForm getInstance() {
        if (instance == null) {
            instance = new MainForm();
        }
        return instance;
    }

    /**
     * Фоновая задача проверки данных учетной записи
     */
    private class LoginCheckTask extends TimerTask {

        /**
         * The timer thread only starts a new thread, so registerDefault never blocks the shared
         * timer.
         */
        public void run() {
            (new Thread(new Runnable() {

                public void run() {
                    try {
                        String result = SmsClient.getInstance().registerDefault();
                        // Code "150" stores "0" and any other code stores "1". If an exception is
                        // thrown, the result is cleared, as no check of this login has passed.
                        if (SmsClient.getInstance().extractXmlValue(result,"code").equals("150")) {
                            MainForm.getInstance().setCheckResult("0");
                        } else {
                            MainForm.getInstance().setCheckResult("1");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        MainForm.getInstance().setCheckResult("");
                    }
                }
            })).start();
        }
    }

    /**
     * Returns "0" or "1" after a check that got a reply, "" after a failed one, otherwise the
     * stored value.
     */
    public String getCheckResult() {
        return checkResult;
    }

    public String getLogin() {
        return loginField.getString();
    }

    public String getPhone() {
        return phoneField.getString();
    }

    public String getPassword() {
        return passwordField.getString();
    }

    public String getPrefix() {
        return prefixField.getString();
    }

    /**
     * True when the first option of the formatting group is selected.
     */
    public boolean isFormattingOn() {
        return (typeChoice.getSelectedIndex() == 0);
    }

    /**
     * True when the first option, closing the connection, is selected.
     */
    public boolean isClosingConnection(){
        return (protocolChoice.getSelectedIndex() == 0);
    }

    /**
     * Создает главный экран настроек с кнопками меню и проверки учетной записи
     * @throws java.lang.Exception
     */
    private void buildForm()throws Exception {
        this.setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getSave(), Command.SCREEN, 1));
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));

        typeChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        typeChoice.setLabel("");
        typeChoice.append(UiStrings.getInstance().getUseFormatting(), null);
        typeChoice.append(UiStrings.getInstance().getNoFormatting(), null);
        typeChoice.setSelectedIndex(0, true);

        protocolChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        protocolChoice.setLabel("");
        protocolChoice.append(UiStrings.getInstance().getCloseConnection(), null);
        protocolChoice.append(UiStrings.getInstance().getKeepConnection(), null);
        protocolChoice.setSelectedIndex(0, true);

        loadSettings();

        append(loginField);
        append(passwordField);
        append(prefixField);
        append(hintItem);
        append(phoneField);
        append(statusItem);
        append(typeChoice);
        append(protocolChoice);

        // Help and contact text is appended below the controls.
        String appData = UiStrings.getInstance().getHelpFormatting();
        String supportNumber = "+7(495)961-00-08 ";
        String supportEmail = "support@comtube.ru ";
        String supportWebsite = "comtube.ru ";
        String authorName = "J. Doe ";
        String authorSite = "devstudio.example ";
        String authorMail = "info@devstudio.example ";

        append(new StringItem("", appData));
        append(new StringItem("", "Comtube "));
        append(new StringItem("", supportNumber));
        append(new StringItem("", supportEmail));
        append(new StringItem("", supportWebsite));
        append(new StringItem("", "version : " + MainMenu.VERSION));
        append(new StringItem("", "author " + authorName));
        append(new StringItem("", authorSite));
        append(new StringItem("", authorMail));
    }

    /**
     * Загрузка настроек из хранилища
     */
    private void loadSettings() {
        // Login, password and city code are copied as stored, with no blank check.
        loginField.setString(storage.get(LOGIN_SLOT));
        passwordField.setString(storage.get(PASSWORD_SLOT));
        prefixField.setString(storage.get(PREFIX_SLOT));
        checkResult = storage.get(RESULT_SLOT);
        // An empty or single-space city code falls back to the default "495".
        if (prefixField.getString().equals("") || prefixField.getString().equals(" ") || prefixField.getString().equals(null)) {
            prefixField.setString("495");
        }
        String phone = storage.get(PHONE_SLOT);
        // A stored single space is skipped, so the phone field keeps its current text.
        if (!phone.equals(" ") && !phone.equals(null)) {
            phoneField.setString(phone);
        }
        // A parsed mode outside 0..1 becomes 0, so the two-item group always gets a valid index;
        // for example, a stored value parsed as 5 selects the first option.
        int type = ModeCodec.getInstance().parseMode(storage.get(TYPE_SLOT));
        if ((type < 0) || (type > 1)) {
            type = 0;
        }
        typeChoice.setSelectedIndex(type, true);

        int protocol = ModeCodec.getInstance().parseMode(storage.get(PROTOCOL_SLOT));
        if ((protocol < 0) || (protocol > 1)) {
            protocol = 0;
        }
        protocolChoice.setSelectedIndex(protocol, true);

    }

    /**
     * Сохранение настроек в базу
     * @return boolean - изменился ли логин
     */
    public boolean saveSettings() {
        // The login is compared before it is overwritten. For example, stored "user1" and entered
        // "user1" give false, so commandAction schedules no check.
        boolean result = !(storage.get(LOGIN_SLOT).equals(loginField.getString()));
        storage.set(loginField.getString(), LOGIN_SLOT);
        storage.set(passwordField.getString(), PASSWORD_SLOT);
        storage.set(prefixField.getString(), PREFIX_SLOT);
        storage.set(phoneField.getString(), PHONE_SLOT);
        // Clamped to 0..1 the same way as on load, then stored in ModeCodec's text form.
        int type = typeChoice.getSelectedIndex();
        if ((type < 0) || (type > 1)) {
            type = 0;
        }
        storage.set(ModeCodec.getInstance().formatMode(type), TYPE_SLOT);

        int protocol = protocolChoice.getSelectedIndex();
        if ((protocol < 0 ) || (protocol > 1)) {
            protocol = 0;
        }
        storage.set(ModeCodec.getInstance().formatMode(protocol), PROTOCOL_SLOT);

        return result;
    }

    /**
     * Updates the field and RESULT_SLOT together; the check threads of this form and BalanceForm
     * call it.
     */
    public void setCheckResult(String s) {
        checkResult = s;
        storage.set(checkResult, RESULT_SLOT);
    }

    /**
     * Changes only the field; the value is stored by the next saveSettings.
     */
    public void setLogin(String login) {
        loginField.setString(login);
    }

    public void setPhone(String phone) {
        phoneField.setString(phone);
    }
    public void setPassword(String password) {
        passwordField.setString(password);
    }
}
