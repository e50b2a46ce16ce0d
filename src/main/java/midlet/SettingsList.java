/*
 * Two-row settings list: row 0 opens BalanceForm, row 1 opens AccountForm, and BACK returns to the
 * main menu. The list is a lazily created singleton. Its row labels are static fields read from
 * UiStrings once, when the class loads.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.UiStrings;

public class SettingsList extends List implements CommandListener {

	/**
	 * Read once when the class loads; both labels are fixed for the life of the class.
	 */
	public static final String CREATE_ACCOUNT_LABEL = UiStrings.getInstance()
			.getCreateAccount();

	private static final int ITEM_CREATE_ACCOUNT = 0;

	private static final int ITEM_EXISTING_ACCOUNT = 1;

	private static SettingsList instance = null;

	private final Command selectCommand = new Command(UiStrings.getInstance()
			.getSelect(), Command.OK, 1);

	public static final String EXISTING_ACCOUNT_LABEL = UiStrings.getInstance().getUseExistingAccount();

	public SettingsList() {

		super(UiStrings.getInstance().getSettings(), List.IMPLICIT);

		try {

			buildList();

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.BACK) {

			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

		}

		// Compared by identity, because setSelectCommand registers this exact object.
		if (cmd == selectCommand) {

			int selected = this.getSelectedIndex();

			if (selected == ITEM_CREATE_ACCOUNT)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						BalanceForm.getInstance());

			if (selected == ITEM_EXISTING_ACCOUNT)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						AccountForm.getInstance());

		}

	}

	public static SettingsList getInstance() {

		if (instance == null)
			instance = new SettingsList();

		return instance;

	}

	/**
	 * Rows are inserted at 0 and then 1, so their positions match the ITEM_ constants; both rows
	 * use the settings icon.
	 */
	private void buildList() throws Exception {

		this.insert(ITEM_CREATE_ACCOUNT, CREATE_ACCOUNT_LABEL, Icons.getInstance()
				.getSettingsIcon());

		this.insert(ITEM_EXISTING_ACCOUNT, EXISTING_ACCOUNT_LABEL, Icons.getInstance()
				.getSettingsIcon());

		this.setSelectCommand(selectCommand);
		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getMainMenu(),
				Command.BACK, 1));

	}

}
