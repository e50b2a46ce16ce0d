/*
 * Form with one free-text field for a sip-number. A caller sets the number, mode and index before
 * showing it. OK stores the text as CallList's last number at that index, schedules the call and
 * shows CallList, but only when the mode is EditForm.TARGET_CALL. BACK returns to the main menu.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.UiStrings;

/**
 * Editor of a new sip-number. Unlike EditForm's phone-number field it takes letters and '@'.
 */
public class DirectCallScreen extends Form implements CommandListener {

    private static DirectCallScreen instance = null;
    /**
     * TextField.ANY accepts letters and '@', up to 65 characters.
     */
    private TextField numberField = new TextField(UiStrings.getInstance().getSipNumber(), "", 65, TextField.ANY);
    private int mode;
    private int index;

    public DirectCallScreen() {
        super(UiStrings.getInstance().getSipNumber());
        append(numberField);
        addCommand(new Command(UiStrings.getInstance().getSelect(), Command.OK, 1));
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
        setCommandListener(this);
    }

    public static DirectCallScreen getInstance() {
        if (instance == null) {
            instance = new DirectCallScreen();
        }
        return instance;
    }

    public void commandAction(Command c, Displayable d) {
        // Only the call target is handled; with any other mode OK leaves this screen showing.
        if (c.getCommandType() == Command.OK && mode == EditForm.TARGET_CALL) {
            try {
                CallList.getInstance().setLastNumber(numberField.getString(), index);
                CallList.getInstance().scheduleCall();
                Display.getDisplay(IPPhone.getInstance()).setCurrent(CallList.getInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
    }

    public void setNumber(String number) {
        numberField.setString(number);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
