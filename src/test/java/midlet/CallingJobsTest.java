/*
 * Calling flows through the screens: callback calls, connect, conference, favourites, last
 * sessions and clearing history, plus the record store and number normalization. One account is
 * signed up for the whole class, so 79161234567 is the ordering number in every printed order. The
 * tests share app state, so each sets up the rows it reads. allowRequest comes before each
 * request.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Account;
import app.RecordStore2;
import app.Resolver;
import app.SmsClient;

public class CallingJobsTest extends AppHarness {

    /**
     * ORDERED starts the alert after an order; EMPTY is the alert when a number is blank.
     */
    private static final String ORDERED = "звонок заказан. \n";
    private static final String EMPTY = "ошибка: один из номеров телефона пуст";

    @BeforeClass
    public static void account() throws Exception {
        signUp("olga", "pw", "89161234567");
    }

    /** Enters a number in EditForm, as the keypad does, and presses OK. */
    private static void enter(String number) throws Exception {
        // Waits for EditForm, types the number, clears the time limit and presses OK.
        waitFor(current(EditForm.class));
        field(EditForm.getInstance(), "Введите номер").setString(number);
        allowRequest();
        press(EditForm.getInstance(), "Выбрать");
    }

    @Test
    public void callOrdersTheCallbackAndKeepsTheNumberAndSession() throws Exception {
        CallList calls = CallList.getInstance();
        show(calls);
        // Row 0 of CallList opens EditForm for a new number.
        choose(calls, 0);
        enter("89031112233");
        assertEquals(ORDERED + "79161234567 -> 79031112233. \nОжидайте звонок, пожалуйста. \n"
                + "Тариф1 = 1.20 RUB \nТариф2 = 1.20 RUB \n", alertWith(ORDERED));
        waitForPrinted("ORDER callback for 79161234567: 79161234567 -> 79031112233");
        // The new number shows at row 2, below CallList's two fixed rows.
        assertEquals("89031112233", CallList.getInstance().getString(2));
        // Session rows read to<-from.
        assertEquals("89031112233<-89161234567", SessionList.getInstance().getString(0));

        // An empty entry gets no row, and the row below it still calls its own number.
        CallList.getInstance().callRecords.add(new String[] {""});
        CallList.getInstance().populate();
        show(CallList.getInstance());
        allowRequest();
        choose(CallList.getInstance(), 2);
        alertWith(ORDERED + "79161234567 -> 79031112233");

        show(CallList.getInstance());
        // Row 1 of CallList opens DirectCallScreen for a sip address.
        choose(CallList.getInstance(), 1);
        waitFor(current(DirectCallScreen.class));
        field(DirectCallScreen.getInstance(), "sip-номер").setString("sip:Anna@voip.example");
        allowRequest();
        press(DirectCallScreen.getInstance(), "Выбрать");
        alertWith(ORDERED + "79161234567 -> sip:Anna@voip.example");
        waitForPrinted("ORDER callback for 79161234567: 79161234567 -> sip:Anna@voip.example");

        show(CallList.getInstance());
        choose(CallList.getInstance(), 0);
        String before = printed();
        enter("");
        assertEquals(EMPTY, alertWith(EMPTY));
        Thread.sleep(300);
        // After 300 ms the printed output is unchanged, so the empty entry ordered nothing.
        assertEquals(before, printed());
    }

    @Test
    public void connectOrdersTheCallBetweenTheTwoSlots() throws Exception {
        ConnectionList list = ConnectionList.getInstance();
        show(list);
        // Row 2 orders the connection; with the slots still empty it shows EMPTY.
        choose(list, 2);
        assertEquals(EMPTY, alertWith(EMPTY));

        String[] numbers = {"89035550001", "89035550002"};
        for (int slot = 0; slot < 2; slot++) {
            show(list);
            choose(list, slot);
            waitFor(current(ConferenceDetail.class));
            // Row 0 of the picker is the new-number row.
            choose(ConferenceDetail.getInstance(), 0);
            enter(numbers[slot]);
            waitFor(current(ConnectionList.class));
            assertEquals(numbers[slot], list.getString(slot));
        }
        allowRequest();
        choose(list, 2);
        alertWith(ORDERED + "79035550001 -> 79035550002. \n");
        waitForPrinted("ORDER callback for 79161234567: 79035550001 -> 79035550002");
        // The session reads second slot<-first slot.
        assertEquals("89035550002<-89035550001", SessionList.getInstance().getString(0));

        // The slot's picker now offers the number used before in it.
        show(list);
        choose(list, 1);
        waitFor(current(ConferenceDetail.class));
        // Row 1 of the picker is the newest number used in slot 1.
        assertEquals("89035550002", ConferenceDetail.getInstance().getString(1));
        choose(ConferenceDetail.getInstance(), 1);
        waitFor(current(EditForm.class));
        assertEquals("89035550002", field(EditForm.getInstance(), "Введите номер").getString());
    }

    @Test
    public void conferenceStartsWithTheFilledSlots() throws Exception {
        // A new ConferenceList starts with the account's phone in row 0.
        assertEquals("89161234567", new ConferenceList().getString(0));
        ConferenceList list = ConferenceList.getInstance();
        show(list);
        choose(list, 1);
        choose(ConferenceDetail.getInstance(), 0);
        // With slot 1 set empty, ordering from row 5 shows EMPTY.
        enter("");
        waitFor(current(ConferenceList.class));
        allowRequest();
        choose(list, 5);
        assertEquals(EMPTY, alertWith(EMPTY));

        String[] numbers = {"89036660001", "84951112233"};
        for (int slot = 1; slot <= 2; slot++) {
            show(list);
            choose(list, slot);
            choose(ConferenceDetail.getInstance(), 0);
            enter(numbers[slot - 1]);
            waitFor(current(ConferenceList.class));
            assertEquals(numbers[slot - 1], list.getString(slot));
        }
        allowRequest();
        choose(list, 5);
        // The alert lists each filled slot, normalized, on its own line: 84951112233 becomes
        // 74951112233.
        alertWith(ORDERED + "79161234567 \n79036660001 \n74951112233 \n. \nОжидайте звонок");
        waitForPrinted("ORDER conference for 79161234567: 79161234567 -> 79036660001 -> 74951112233");
    }

    @Test
    public void favouriteIsSavedAndCalled() throws Exception {
        History favourites = History.getInstance();
        show(favourites);
        // Row 3 maps to FavoriteForm(3), whose store "setfavorite_3" has 3 slots: name, from and
        // to.
        favourites.setSelectedIndex(3, true);
        press(favourites, "Изменить");
        waitFor(current(FavoriteForm.class));
        FavoriteForm form = (FavoriteForm) current();
        field(form, "имя(название)").setString("Мама");
        field(form, "откуда звоним").setString("89161234567");
        field(form, "куда звоним").setString("89037770003");
        press(form, "Сохранить");
        waitFor(current(History.class));
        assertEquals("Мама", favourites.getString(3));
        // Row 0 was never named, so it shows the "new" label.
        assertEquals("новый", favourites.getString(0));
        RecordStore2 stored = new RecordStore2("setfavorite_3", 3);
        assertEquals("Мама|89161234567|89037770003", stored.get(1) + "|" + stored.get(2) + "|" + stored.get(3));

        allowRequest();
        // "Позвонить" is History's select command, which press finds through selCommand.
        press(favourites, "Позвонить");
        alertWith(ORDERED + "79161234567 -> 79037770003. \n");
        waitForPrinted("ORDER callback for 79161234567: 79161234567 -> 79037770003");
    }

    @Test
    public void lastSessionsListNewestFirstAndCallAgain() throws Exception {
        SessionList.getInstance().addSession(new String[] {"89161234567", "89038880001"});
        SessionList.getInstance().addSession(new String[] {"89161234567", "89038880002"});
        SessionList sessions = SessionList.getInstance();
        show(sessions);
        // The session added last is shown first.
        assertEquals("89038880002<-89161234567", sessions.getString(0));
        assertEquals("89038880001<-89161234567", sessions.getString(1));
        allowRequest();
        choose(sessions, 1);
        alertWith(ORDERED + "79161234567 -> 79038880001. \n");
        waitForPrinted("ORDER callback for 79161234567: 79161234567 -> 79038880001");
    }

    @Test
    public void clearHistoryEmptiesCallsConnectionsAndSessions() throws Exception {
        SessionList.getInstance().addSession(new String[] {"89161234567", "89039990001"});
        CallList.getInstance().callRecords.add(new String[] {"89039990001"});
        ConnectionList.getInstance().setName("89039990002", 0);
        MenuList menu = MenuList.getInstance();
        show(menu);
        // Row 3 of the menu opens ModeForm, whose Удалить clears the history.
        choose(menu, 3);
        waitFor(current(ModeForm.class));
        press(ModeForm.getInstance(), "Удалить");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After clearing, SessionList has one placeholder row, "нет данных".
                return current() instanceof MainMenu && SessionList.getInstance().getString(0).equals("нет данных");
            }
        });
        assertEquals(1, SessionList.getInstance().size());
        // CallList keeps only its two fixed rows.
        assertEquals(2, CallList.getInstance().size());
        assertEquals("", ConnectionList.getInstance().getString(0));
        assertEquals(0, new Account(2, "sessions").size());
        assertEquals(0, new Account(1, "callto").size());
        // The "connect" store has 2 slots and the "call" store 1; both read back empty.
        assertEquals("", new RecordStore2("connect", 2).get(1));
        assertEquals("", new RecordStore2("call", 1).get(1));
    }

    @Test
    public void storeReadsBackWhatItSaved() throws Exception {
        RecordStore2 store = new RecordStore2("saved", 2);
        // The empty second value reads back as an empty string.
        store.saveAll(new String[] {"89031112233", ""});
        assertEquals("89031112233|", store.get(1) + "|" + store.get(2));
    }

    @Test
    public void numberRules() throws Exception {
        Resolver resolver = Resolver.getInstance();
        // With type choice 0 and city code 495, each pair is input then expected result. For
        // example 89161234567 gives 79161234567 and 1234567 gives 74951234567. Sip and mail-style
        // addresses and the two-digit 12 pass through unchanged.
        MainForm.getInstance().typeChoice.setSelectedIndex(0, true);
        resolver.setAreaCode("495");
        String[][] formatted = {{"+79161234567", "79161234567"}, {"89161234567", "79161234567"},
                {"822345678", "74952345678"}, {"1234567", "74951234567"}, {"12345", "74952212345"},
                {"sip:anna@voip.example", "sip:anna@voip.example"}, {"anna@voip.example", "anna@voip.example"},
                {"12", "12"}, {"79161234567", "79161234567"}};
        for (int i = 0; i < formatted.length; i++) {
            assertEquals(formatted[i][0], formatted[i][1], resolver.normalize(formatted[i][0]));
        }
        // With city code 495123, a seven-digit number still gets 7495 in front, while 1234 gets
        // 7495123.
        resolver.setAreaCode("495123");
        assertEquals("74951234567", resolver.normalize("1234567"));
        assertEquals("74951231234", resolver.normalize("1234"));
        resolver.setAreaCode("12");
        resolver.setAreaCode("1234567");
        // After setting 12 and then 1234567, a seven-digit number still gets 7495 in front.
        assertEquals("74951234567", resolver.normalize("1234567"));

        // The city code comes from the settings when the client reloads them.
        MainForm.getInstance().prefixField.setString("812");
        // loadSettings reads prefixField, so 812 becomes the city code: 1234567 gives 78121234567.
        SmsClient.getInstance().loadSettings();
        assertEquals("78121234567", resolver.normalize("1234567"));

        // With type choice 1, numbers come back as entered.
        MainForm.getInstance().typeChoice.setSelectedIndex(1, true);
        assertEquals("89161234567", resolver.normalize("89161234567"));
        assertEquals("1234567", resolver.normalize("1234567"));
        // Choice 0 and code 495 are restored because the other tests share this app state.
        MainForm.getInstance().typeChoice.setSelectedIndex(0, true);
        MainForm.getInstance().prefixField.setString("495");
        SmsClient.getInstance().loadSettings();
    }
}
