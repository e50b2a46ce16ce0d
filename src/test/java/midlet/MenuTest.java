/*
 * Checks that the Contacts row at index 3 shows the SMS help text in an alert, and that the
 * "Главное меню" command on Contacts leads back to the main menu.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuTest extends AppHarness {

    @Test
    public void helpRowShowsItsTextAndBackReturnsToTheMainMenu() throws Exception {
        show(Contacts.getInstance());
        choose(Contacts.getInstance(), 3);
        assertEquals("Отправка SMS. Укажите номер, на который хотите отправить SMS и текст сообщения.",
                alertWith("SMS"));
        show(Contacts.getInstance());
        press(Contacts.getInstance(), "Главное меню");
        waitFor(current(MainMenu.class));
    }
}
