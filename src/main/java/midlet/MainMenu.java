/*
 * Root menu of twelve rows. The constructor creates SessionList, MainForm and Contacts up front,
 * builds the rows, and then schedules a StartupTask 10 ms later. That task's thread creates the
 * remaining screens so that later selections find them ready. Selecting a row maps its index
 * through the ITEM_ constants to a screen, and BACK exits the application. All row labels are read
 * from UiStrings once, while the class is initialized, partly in field initializers and partly in
 * static blocks.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.UiStrings;

public class MainMenu extends List implements CommandListener {

	/**
	 * Row positions; each value must match the position where buildMenu inserts that row.
	 */
	private static final int ITEM_FAVORITES = 4;

	private static final int ITEM_CALL = 0;

	private static final int ITEM_CLEAR_HISTORY = 9;

	private static final int ITEM_CONFERENCE = 2;

	private static final int ITEM_CONNECT = 1;

	private static final int ITEM_BALANCE = 6;

	private static final int ITEM_HELP = 10;

	private static final int ITEM_SESSIONS = 5;

	private static final int ITEM_SETTINGS = 8;

	private static final int ITEM_SMS = 3;

	private static final int ITEM_TARIFF = 7;

	private static final int ITEM_ACTIVATE = 11;

	public static final String VERSION = "1.7";

	/**
	 * Blank finals assigned in the static blocks at the end of the class; class initialization
	 * completes before any constructor runs, so every label is set before buildMenu reads it.
	 */
	private static final String LABEL_ACTIVATE;

	private static final String LABEL_CALLS = UiStrings.getInstance().getCall();

	private static final String LABEL_HISTORY;

	public static final String LABEL_MENU_LIST;

	private static final String LABEL_CONFERENCE;

	private static final String LABEL_CONNECT = UiStrings.getInstance().getConnect();

	private static final String LABEL_BALANCE;

	private static final String LABEL_CONTACTS;

	private static final String LABEL_SESSIONS;

	private static final String LABEL_MAIN_FORM;

	private final Command selectCommand = new Command(UiStrings.getInstance()
			.getSelect(), Command.OK, 1);

	private static final String SMS_LABEL = "SMS";

	private static final String LABEL_LOOKUP;

	private Timer timer = new Timer();

	public MainMenu() {

		super(UiStrings.getInstance().getMainMenu(), List.IMPLICIT);
		SessionList.getInstance();
		MainForm.getInstance();
		Contacts.getInstance();

		try {

			buildMenu();

			// If buildMenu throws, the startup task is never scheduled, and the remaining screens
			// are created only on first selection.
			timer.schedule(new StartupTask(), 10);

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.BACK) {

			IPPhone.getInstance();
			IPPhone.exit();

		}

		// The row-to-screen map is not always by name: favorites opens History, settings opens
		// MainForm, clear-history opens MenuList, help opens Contacts and activate opens
		// LoginForm.
		if (cmd == selectCommand) {

			int selected = this.getSelectedIndex();

			if (selected == ITEM_CALL)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						CallList.getInstance());

			if (selected == ITEM_CONNECT)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConnectionList.getInstance());

			if (selected == ITEM_CONFERENCE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConferenceList.getInstance());

			if (selected == ITEM_SETTINGS)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						MainForm.getInstance());

			if (selected == ITEM_FAVORITES)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						History.getInstance());

			if (selected == ITEM_SESSIONS)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						SessionList.getInstance());

			if (selected == ITEM_BALANCE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						BalanceForm2.getInstance());

			if (selected == ITEM_TARIFF)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						LookupForm.getInstance());

			if (selected == ITEM_SMS)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						SmsForm.getInstance());

			if (selected == ITEM_CLEAR_HISTORY)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						MenuList.getInstance());

			if (selected == ITEM_HELP)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						Contacts.getInstance());

			if (selected == ITEM_ACTIVATE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						LoginForm.getInstance());

		}

	}

	/**
	 * Rows are inserted in ascending index order, so each insert lands at the end of the list and
	 * the row ends up at exactly its ITEM_ index.
	 */
	private void buildMenu() throws Exception {

		// The balance and tariff rows share the same icon.
		this.insert(ITEM_CALL, LABEL_CALLS, Icons.getInstance().getCallIcon());
		this.insert(ITEM_CONNECT, LABEL_CONNECT, Icons.getInstance().getConnectIcon());
		// The conference and clear-history icons come from Numbers; the others come from Icons.
		this.insert(ITEM_CONFERENCE, LABEL_CONFERENCE, Numbers.getInstance().getConferenceIcon());
		this.insert(ITEM_SMS, SMS_LABEL, Icons.getInstance().getSmsIcon());
		this.insert(ITEM_FAVORITES, LABEL_HISTORY, Icons.getInstance().getFavoritesIcon());
		this.insert(ITEM_SESSIONS, LABEL_SESSIONS, Icons.getInstance().getSessionsIcon());
		this.insert(ITEM_BALANCE, LABEL_BALANCE, Icons.getInstance().getBalanceIcon());
		this.insert(ITEM_TARIFF, LABEL_LOOKUP, Icons.getInstance()
				.getBalanceIcon());
		this.insert(ITEM_SETTINGS, LABEL_MAIN_FORM, Icons.getInstance().getSettingsIcon());
		this.insert(ITEM_CLEAR_HISTORY, LABEL_MENU_LIST, Numbers.getInstance().getClearHistoryIcon());
		this.insert(ITEM_HELP, LABEL_CONTACTS, Icons.getInstance().getDefaultIcon());
		this.insert(ITEM_ACTIVATE, LABEL_ACTIVATE, Icons.getInstance().getDefaultIcon());
		this.setSelectCommand(selectCommand);
		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getExit(),
				Command.BACK, 1));

	}

	// Builds the remaining screens in the background
	private class StartupTask extends TimerTask {

		/**
		 * Any exception stops creation at the failing screen and is swallowed; screens after it
		 * are created later by their getInstance calls.
		 */
		public void run() {

			new Thread(new Runnable() {

				public void run() {

					try {

						History.getInstance();
						CallList.getInstance();
						ConnectionList.getInstance();
						ConferenceList.getInstance();
						BalanceForm2.getInstance();
						SmsForm.getInstance();

					} catch (Exception e) {

					}

				}

			}).start();

		}

	}

	static {

		// Static blocks run in textual order after the field initializers above them, all during
		// class initialization.
		LABEL_CONFERENCE = UiStrings.getInstance().getConference();

	}

	static {

		LABEL_HISTORY = UiStrings.getInstance().getFavoriteNumber();

	}

	static {

		LABEL_SESSIONS = UiStrings.getInstance().getLastSessions();

	}

	static {

		LABEL_BALANCE = UiStrings.getInstance().getBalance();

	}

	static {

		LABEL_LOOKUP = UiStrings.getInstance().getTariff();

	}

	static {

		LABEL_MAIN_FORM = UiStrings.getInstance().getSettings();

	}

	static {

		LABEL_ACTIVATE = UiStrings.getInstance().getActivate();

	}

	static {

		LABEL_MENU_LIST = UiStrings.getInstance().getClearHistory();

	}

	static {

		LABEL_CONTACTS = UiStrings.getInstance().getHelp();

	}

}
