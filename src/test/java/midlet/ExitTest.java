/*
 * Checks that the main menu's "Выход" command ends the MIDlet, after which IPPhone.getInstance()
 * gives null.
 */
package midlet;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest extends AppHarness {

    @Test
    public void backOnTheMainMenuEndsTheMidlet() throws Exception {
        MainMenu menu = IPPhone.getInstance().mainMenu;
        show(menu);
        press(menu, "Выход");
        assertNull(IPPhone.getInstance());
    }
}
