/*
 * Account flows driven through AppHarness screens: registration, login, settings save, activation,
 * balance, tariff and SmsClient calls that no screen makes. All tests share one running app and
 * server per class. Most of them start with signUp so the stores and client hold a working
 * account. allowRequest comes before each request to clear the client's time limit.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import java.util.concurrent.Callable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import app.RecordStore2;
import app.SmsClient;
import app.UiStrings;

public class AccountJobsTest extends AppHarness {

    @Test
    public void createAccountRegistersAndShowsTheBalance() throws Exception {
        signUp("anna", "se cr&t+1", "89161234567");
        // The entered 8916… number is reported in its normalized 7916… form.
        assertTrue(printed().indexOf("SMS to 79161234567: activation code ") >= 0);
        assertTrue(balanceText(), balanceText().startsWith("Баланс: 5.00\nДата: "));
        // Store "login00" has 7 slots; slot 1 holds the login.
        assertEquals("anna", new RecordStore2("login00", 7).get(1));
        // The server keeps the whole password, so a signed request passes.
        allowRequest();
        assertEquals("5.00 RUB", SmsClient.getInstance().getBalance());
    }

    @Test
    public void createAccountWithTakenLoginShowsTheRejectionAndAnEmptyFieldSendsNothing() throws Exception {
        signUp("boris", "one", "89160000001");
        show(SettingsList.getInstance());
        choose(SettingsList.getInstance(), 0);
        final BalanceForm form = BalanceForm.getInstance();
        field(form, "логин").setString("boris");
        field(form, "пароль").setString("two");
        field(form, "номер телефона").setString("89160000001");
        allowRequest();
        press(form, "Войти");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Item 5 of the form shows the server's reply; code 150 here means the login is
                // taken.
                return ((StringItem) form.get(5)).getText().endsWith(": boris ; code = 150");
            }
        });

        field(form, "логин").setString("vera");
        // With the phone empty, the login is still stored, but the later signUp of the same login
        // succeeds. That shows the empty press created no account.
        field(form, "номер телефона").setString("");
        press(form, "Войти");
        assertEquals("vera", new RecordStore2("login00", 7).get(1));
        signUp("vera", "three", "89160000002");
        assertTrue(balanceText().startsWith("Баланс: 5.00"));
    }

    @Test
    public void existingAccountTakesThePhoneAndBalanceOrShowsTheRejection() throws Exception {
        signUp("carol", "pw1", "89161112233");
        MainForm.getInstance().setPhone("");
        enterAccount("carol", "wrong");
        // A wrong password shows the server-rejected text followed by code 150.
        assertTrue(alertWith("Ошибка 150").startsWith(UiStrings.getInstance().getServerRejected() + "150. "));

        enterAccount("carol", "pw1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A successful login fills MainForm's phone with the normalized number from the
                // server, and slot 4 of the store keeps it.
                return MainForm.getInstance().getPhone().equals("79161112233");
            }
        });
        assertEquals("79161112233", new RecordStore2("login00", 7).get(4));
        assertTrue(balanceText().startsWith("Баланс: 5.00"));
    }

    /**
     * Opens the chooser's second row, AccountForm, fills login and password and presses Войти;
     * callers wait for the result themselves.
     */
    private void enterAccount(String login, String password) throws Exception {
        show(SettingsList.getInstance());
        choose(SettingsList.getInstance(), 1);
        waitFor(current(AccountForm.class));
        field(AccountForm.getInstance(), "логин").setString(login);
        field(AccountForm.getInstance(), "пароль").setString(password);
        allowRequest();
        press(AccountForm.getInstance(), "Войти");
    }

    @Test
    public void settingsSaveStoresEveryFieldReloadsTheClientAndBackDropsEdits() throws Exception {
        MainForm form = MainForm.getInstance();
        show(form);
        field(form, "логин").setString("erin");
        field(form, "пароль").setString("pw2");
        field(form, "код города").setString("812");
        field(form, "номер моего телефона").setString("2345678");
        form.typeChoice.setSelectedIndex(0, true);
        form.protocolChoice.setSelectedIndex(1, true);
        press(form, "Сохранить");
        waitFor(current(MainMenu.class));

        RecordStore2 stored = new RecordStore2("login00", 7);
        // Slots 1 to 7 in order. Slot 5 keeps the type choice index and slot 7 the protocol index.
        // Slot 6 is null here and checked below, once the account check has stored it.
        String[] expected = {"erin", "pw2", "812", "2345678", "0", null, "1"};
        for (int slot = 1; slot <= 7; slot++) {
            if (expected[slot - 1] != null) {
                assertEquals(expected[slot - 1], stored.get(slot));
            }
        }
        // The changed login ran the account check with the new values: 812 is the city code now.
        waitForPrinted("SMS to 78122345678: activation code ");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(new RecordStore2("login00", 7).get(6));
            }
        });
        // With the connection kept, the next request closes the one kept before.
        SmsClient client = SmsClient.getInstance();
        client.getProfile();
        // The connection from the first getProfile is kept so the test can probe it after the
        // second request closes it.
        HttpConnection kept = client.connection;
        client.getProfile();
        try {
            // A closed connection throws IOException here, and the empty catch is the pass.
            kept.getResponseCode();
            fail("the kept connection is still open");
        } catch (IOException e) {
        }

        field(form, "логин").setString("changed");
        press(form, "Главное меню");
        // BACK drops the unsaved edit; the field shows the stored login again.
        assertEquals("erin", field(form, "логин").getString());
    }

    @Test
    public void activationStoresTheBalanceOrShowsTheCode() throws Exception {
        signUp("fedor", "pw", "89165550000");
        LoginForm form = LoginForm.getInstance();
        show(form);
        field(form, "введите код активации").setString("1234");
        // Clearing balance slot 1 makes the wait below pass only once activation stores the new
        // value.
        new RecordStore2("balance", 2).set("", 1);
        allowRequest();
        press(form, "Выбрать");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new RecordStore2("balance", 2).get(1).equals("5.00");
            }
        });

        // Saving a bad password makes the next activation fail with code 150.
        MainForm.getInstance().setPassword("bad");
        show(MainForm.getInstance());
        press(MainForm.getInstance(), "Сохранить");
        show(form);
        press(form, "Выбрать");
        assertEquals(UiStrings.getInstance().getServerRejected() + "150", alertWith("Ошибка"));
    }

    @Test
    public void balanceRequestShowsBalanceAndTimeOrTheFailure() throws Exception {
        signUp("galina", "pw", "89167770000");
        BalanceForm2 form = BalanceForm2.getInstance();
        show(form);
        allowRequest();
        activate(form.get(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof BalanceForm2 && balanceText().startsWith("Баланс: 5.00 RUB \nДата: ");
            }
        });

        // A request time of now puts the next request inside the 1.5 s limit, so it fails.
        SmsClient.lastRequestTime = System.currentTimeMillis();
        activate(form.get(1));
        assertEquals("не удалось узнать баланс", alertWith("баланс"));
        Thread.sleep(300);
        // After 300 ms the failure alert is still showing and nothing has replaced it.
        assertTrue(current() instanceof AlertForm);
    }

    @Test
    public void tariffShowsTheNormalizedNumberAndBothPrices() throws Exception {
        signUp("hanna", "pw", "89161230000");
        LookupForm form = LookupForm.getInstance();
        show(form);
        field(form, "Введите номер").setString("89161234567");
        press(form, "Выбрать");
        assertEquals("номер телефона 79161234567 \nТариф Позвонить: 1.20 RUB \nТариф sms: 1.50 RUB \n",
                alertWith("Тариф sms"));
    }

    @Test
    public void clientCallsThatNoScreenMakes() throws Exception {
        signUp("ivan", "pw", "89160001122");
        SmsClient client = SmsClient.getInstance();
        String printedSms = printed();
        // 36 is the length of the printed prefix, and the four characters after it are the code.
        String code = printedSms.substring(printedSms.indexOf("SMS to 79160001122: activation code ") + 36).substring(0, 4);
        assertEquals("0", client.extractXmlValue(client.confirmCode(code), "code"));
        // A different four-digit code gives result code 3; the right one gives 0.
        assertEquals("3", client.extractXmlValue(client.confirmCode("0000".equals(code) ? "1111" : "0000"), "code"));

        allowRequest();
        // A sip address gets no second tariff, so Тариф2 is blank.
        assertTrue(client.callWebphone(new String[] {"89160001122", "sip:bob@example.org"})
                .startsWith("Ожидайте звонок, пожалуйста. \nТариф1 = 1.20 RUB \nТариф2 =   \n"));
        waitForPrinted("ORDER webphone call for 79160001122: 79160001122 -> sip:bob@example.org");
        allowRequest();
        // Empty slots are skipped; the order lists the three filled numbers.
        assertTrue(client.createConference(new String[] {"89160001122", "84951234567", "", "sip:bob@example.org", ""})
                .startsWith("Ожидайте звонок, пожалуйста."));
        waitForPrinted("ORDER web conference for 79160001122: 79160001122 -> 74951234567 -> sip:bob@example.org");
        allowRequest();
        assertEquals("5.00 RUB", client.getBalanceHtml());
        assertEquals("0.45", client.getTariff("84951234567", false, true));
        assertTrue(client.getUserInfo().indexOf("<mobile>79160001122</mobile>") > 0);
        allowRequest();
        // The message is over 70 characters, so it counts as 2 parts: 2 × 1.50 = 3.00.
        assertEquals("Тариф : 1.50 \nкол-во : 2 \nсумма : 3.00 \n",
                client.getSmsCost("89160001122", "Привет! Это сообщение длиннее семидесяти символов, поэтому оно уйдет двумя частями."));
    }
}
