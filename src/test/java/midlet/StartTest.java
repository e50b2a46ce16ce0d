/*
 * Checks a first start and a later one. The first start shows the two-row account chooser and
 * writes a record to the "midlet" store. Calling startApp again opens the main menu, whose twelve
 * rows each open the screen at the same index of the list.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.RecordStore2;

public class StartTest extends AppHarness {

    @Test
    public void firstStartShowsSettingsChooserThenLaterStartsOpenTheMainMenu() throws Exception {
        SettingsList chooser = (SettingsList) current();
        rows(chooser, new String[] {"создать новую учетную запись", "использовать существующую учетную запись"});
        assertEquals(2, chooser.size());
        assertEquals("133", new RecordStore2("midlet", 1).get(1));

        IPPhone.getInstance().startApp();
        waitFor(current(MainMenu.class));
        MainMenu menu = IPPhone.getInstance().mainMenu;
        assertEquals(12, menu.size());
        Class[] screens = {CallList.class, ConnectionList.class, ConferenceList.class, SmsForm.class,
                History.class, SessionList.class, BalanceForm2.class, LookupForm.class, MainForm.class,
                MenuList.class, Contacts.class, LoginForm.class};
        // The menu is shown again before each choice, because the previous row left it for that
        // row's screen.
        for (int row = 0; row < screens.length; row++) {
            show(menu);
            choose(menu, row);
            waitFor(current(screens[row]));
        }
    }
}
