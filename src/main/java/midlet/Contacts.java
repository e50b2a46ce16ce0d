/*
 * Help screen built from two parallel arrays: titles become the rows and texts is kept for
 * selection. Select shows texts at the selected row index in AlertForm, and BACK returns to
 * IPPhone's main menu. The row index is used directly as the texts index, so both arrays must keep
 * the same length and order.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.UiStrings;

/**
 * Help: one row per section; selecting a row shows that section's help in AlertForm.
 */
public class Contacts extends List implements CommandListener {

    private static Contacts instance = null;
    private final Command selectCommand = new Command(UiStrings.getInstance().getSelect(), Command.OK, 1);
    private String[] texts;

    public Contacts() {
        super(UiStrings.getInstance().getHelp(), List.IMPLICIT);
        UiStrings strings = UiStrings.getInstance();
        // The twelve titles pair one for one with the twelve texts below. Adding a section means
        // adding to both arrays at the same position.
        String[] titles = new String[] {strings.getCall(), strings.getConnect(), strings.getConference(), "SMS",
                strings.getFavoriteNumbers(), strings.getLastSessions(), strings.getBalance(), strings.getTariff(),
                strings.getSettings(), strings.getClearHistory(), strings.getActivate(), strings.getAboutTitle()};
        // The last text, for the about row, joins the provider info, MainMenu.VERSION and the
        // author info.
        texts = new String[] {strings.getHelpCall(), strings.getHelpConnect(), strings.getHelpConference(),
                strings.getHelpSms(), strings.getHelpFavorites(), strings.getHelpLastSessions(), strings.getHelpBalance(),
                strings.getHelpTariff(), strings.getHelpSettings(), strings.getHelpClearHistory(),
                strings.getHelpActivation(), strings.getProviderInfo() + MainMenu.VERSION + strings.getAuthorInfo()};
        for (int i = 0; i < titles.length; i++) {
            append(titles[i], null);
        }
        setSelectCommand(selectCommand);
        setCommandListener(this);
        addCommand(new Command(strings.getMainMenu(), Command.BACK, 1));
    }

    public static Contacts getInstance() {
        if (instance == null) {
            instance = new Contacts();
        }
        return instance;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if (c == selectCommand) {
            // The rows were appended in title order and never change, so the selected index is
            // also the index of the matching text.
            AlertForm.getInstance().setMessage(texts[getSelectedIndex()]);
            Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
        }
    }
}
