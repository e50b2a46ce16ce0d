/*
 * A wait screen made fresh per use: each instance scrolls its message in a ticker and offers an
 * Exit command that returns to the main menu. Unlike the other screens it has no singleton;
 * LookupForm creates a new one for each lookup.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

import app.UiStrings;

public class MessageForm extends Form implements CommandListener {

	private Ticker ticker;

	private String message;

	public MessageForm(String message) {

		super(UiStrings.getInstance().getWait());

		// Stored before init, which builds the ticker from it.
		this.message = message;

		try {

			init();

		} catch (Exception osex) {

			osex.printStackTrace();

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		// Only EXIT is added in init, so this is the only command handled.
		if (cmd.getCommandType() == Command.EXIT) {

			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

		}

	}

	private void init() throws Exception {

		this.setCommandListener(this);

		ticker = new Ticker(message);
		this.setTicker(ticker);

		this.addCommand(new Command(UiStrings.getInstance().getExit(),
				Command.EXIT, 1));

	}

}
