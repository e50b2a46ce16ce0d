/*
 * Shared message screen. Callers set its text with setMessage and then make it current, and its
 * one BACK command returns to the main menu. Because it is a lazily created singleton, each
 * setMessage replaces the text that the next caller to display it will show.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import app.UiStrings;

public class AlertForm  extends Form implements CommandListener {

    private static AlertForm instance = null;
    private StringItem messageItem;
    public AlertForm() {
        super(UiStrings.getInstance().getMessage());
        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if(c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
    }

    public static AlertForm getInstance() {
        if(instance == null) instance = new AlertForm();
        return  instance;
    }

    private void init() throws Exception {
        // The item starts empty, so showing the form before any setMessage displays no text.
        messageItem = new StringItem("", "");
        setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
        append(messageItem);
    }

    public void setMessage(String message) {
        messageItem.setText(message);
    }
}
