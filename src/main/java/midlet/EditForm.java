/*
 * One number-entry form reused for three targets, chosen by mode, with index picking the row in
 * the target list. While the user types, ItemChangeListener pushes each change to the target list.
 * OK calls save, which writes the text once more and returns to that list; in call mode it also
 * orders the call. BACK returns to the main menu without undoing changes already pushed.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import app.UiStrings;

public class EditForm extends Form implements CommandListener {

	/**
	 * Values passed to setMode; TARGET_CONNECTION is 0, which is also the default of the mode
	 * field, so a form whose mode was never set writes to ConnectionList.
	 */
	public static final int TARGET_CALL = 2;

	public static final int TARGET_CONFERENCE = 3;

	public static final int TARGET_CONNECTION = 0;

	private static EditForm instance = null;

	private int mode;

	/**
	 * Accepts up to 65 characters under the phone-number constraint.
	 */
	private TextField inputField = new TextField(UiStrings.getInstance()
			.getEnterNumber(), "", 64 + 1, TextField.PHONENUMBER);

	private int index;

	public EditForm() {

		super(UiStrings.getInstance().getNewNumber());

		try {

			init();

		} catch (Exception osex) {

			osex.printStackTrace();

		}

	}

	/**
	 * Each branch matches one mode, so a mode outside the three constants saves nothing and the
	 * form stays on screen. When a branch throws, the error is printed and the screen does not
	 * change.
	 */
	private void save() {

		if (mode == TARGET_CONNECTION) {

			try {

				ConnectionList.getInstance().setName(inputField.getString(),
						index);
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConnectionList.getInstance());

			} catch (Exception ex) {

				ex.printStackTrace();

			}

		}

		if (mode == TARGET_CALL) {

			try {

				CallList.getInstance()
						.setLastNumber(inputField.getString(), index);
				// In call mode the call is ordered after the number is stored.
				CallList.getInstance().scheduleCall();
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						CallList.getInstance());

			} catch (Exception ex) {

				ex.printStackTrace();

			}

		}

		if (mode == TARGET_CONFERENCE) {

			try {

				ConferenceList.getInstance().setConference(
						inputField.getString(), index);
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConferenceList.getInstance());

			} catch (Exception ex) {

				ex.printStackTrace();

			}

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.OK)
			save();

		// Goes to the main menu, not the target list; edits already pushed by the listener remain.
		if (cmd.getCommandType() == Command.BACK)
			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

	}

	public static EditForm getInstance() {

		if (instance == null)
			instance = new EditForm();

		return instance;

	}

	private void init() throws Exception {

		this.setItemStateListener(new ItemChangeListener());
		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getSelect(),
				Command.OK, 1));
		this.addCommand(new Command(UiStrings.getInstance().getMainMenu(),
				Command.BACK, 1));
		this.append(inputField);

	}

	public void setMode(int mode) {

		this.mode = mode;

	}

	public void setIndex(int index) {

		this.index = index;

	}

	public void setText(String key) {

		inputField.setString(key);

	}

	public class ItemChangeListener implements ItemStateListener {

		/**
		 * Mirrors save without changing screens or ordering a call; exceptions are swallowed so
		 * that a failing write does not interrupt typing.
		 */
		public void itemStateChanged(Item item) {

			try {

				if (mode == TARGET_CONNECTION)
					ConnectionList.getInstance().setName(inputField.getString(),
							index);

				if (mode == TARGET_CALL)
					CallList.getInstance().setLastNumber(
							inputField.getString(), index);

				if (mode == TARGET_CONFERENCE)
					ConferenceList.getInstance().setConference(
							inputField.getString(), index);

			} catch (Exception ex) {

			}

		}

	}

}
