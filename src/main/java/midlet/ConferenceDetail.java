/*
 * Picks the number for one Connect or Conference slot and passes it to EditForm. A caller calls
 * setMode and setAccount before showing the list, since select reads the mode and slot they store.
 * setAccount rebuilds the rows from the slot's Account. Select sends EditForm the chosen row's
 * text, or empty text for row 0, with the stored mode and slot, then shows EditForm.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.Account;
import app.UiStrings;

/**
 * Number picker of one Connect or Conference slot: row 0 is a new number, then the numbers used
 * before in that slot, newest first. The choice opens EditForm for the slot.
 */
public class ConferenceDetail extends List implements CommandListener {

    private static ConferenceDetail instance = null;
    /**
     * Kept as a field so commandAction can tell the list's select from the BACK command by
     * identity.
     */
    private final Command selectCommand = new Command(UiStrings.getInstance().getSelect(), Command.OK, 1);

    /**
     * EditForm's target, one of its TARGET_ constants.
     */
    private int mode;
    private int slot;

    public ConferenceDetail() {
        super(UiStrings.getInstance().getChangeNumber(), List.IMPLICIT);
        append(UiStrings.getInstance().getNewNumber(), null);
        setSelectCommand(selectCommand);
        setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
    }

    public static ConferenceDetail getInstance() {
        if (instance == null) {
            instance = new ConferenceDetail();
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAccount(int slot, Account account) {
        this.slot = slot;
        // deleteAll also drops the new-number row, so it is appended again and stays at index 0.
        deleteAll();
        append(UiStrings.getInstance().getNewNumber(), null);
        for (int i = 0; i < account.size(); i++) {
            String number = account.get(i)[0];
            // Empty stored numbers get no row, so row i need not be Account entry i-1. This is why
            // select reads the number back from the row text and not from the Account.
            if (!number.equals("")) {
                append(number, null);
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if (c == selectCommand) {
            int selected = getSelectedIndex();
            // Row 0 is the new-number row and prefills an empty field; any other row prefills its
            // own number.
            EditForm.getInstance().setText(selected > 0 ? getString(selected) : "");
            EditForm.getInstance().setMode(mode);
            EditForm.getInstance().setIndex(slot);
            Display.getDisplay(IPPhone.getInstance()).setCurrent(EditForm.getInstance());
        }
    }
}
