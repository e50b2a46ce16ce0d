package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.UiStrings;

/**
 * Top-level implicit list. Each index is bound to one screen in commandAction, so the insert order
 * in buildMenu and the ITEM_ constants must stay in step.
 */
public class MainMenu extends List implements CommandListener {

	private static final int ITEM_FOUR = 4;

	private static final int ITEM_ZERO = 0;

	private static final int ITEM_NINE = 9;

	private static final int ITEM_TWO = 2;

	private static final int ITEM_ONE = 1;

	private static final int ITEM_SIX = 6;

	private static final int ITEM_TEN = 10;

	private static final int ITEM_FIVE = 5;

	private static final int ITEM_EIGHT = 8;

	private static final int ITEM_THREE = 3;

	private static final int ITEM_SEVEN = 7;

	private static final int ITEM_ELEVEN = 11;

	public static final String VERSION = "1.7";

	/**
	 * The labels are set either inline or in the static blocks below. All of them are read from
	 * UiStrings when the class is initialised, so UiStrings must be usable before MainMenu is
	 * first touched.
	 */
	private static final String LABEL_UNLISTED;

	private static final String LABEL_CALLS = UiStrings.getInstance().getCall();

	private static final String LABEL_HISTORY;

	public static final String LABEL_MENU_LIST;

	private static final String LABEL_CONFERENCE;

	private static final String LABEL_CONNECT = UiStrings.getInstance().getConnect();

	private static final String LABEL_BALANCE;

	private static final String LABEL_CONTACTS;

	private static final String LABEL_SESSIONS;

	private static final String LABEL_MAIN_FORM;

	/**
	 * Navigation is triggered only when the command is this exact object, because commandAction
	 * compares by identity.
	 */
	private final Command selectCommand = new Command(UiStrings.getInstance()
			.getSelect(), Command.OK, ITEM_ONE);

	private static final String SMS_LABEL = "SMS";

	private static final String LABEL_LOOKUP;

	private Timer timer = new Timer();

	public MainMenu() {

		super(UiStrings.getInstance().getMainMenu(), List.IMPLICIT);
		// These three screens are built before the menu is shown. The rest are built by
		// StartupTask or on first use.
		SessionList.getInstance();
		MainForm.getInstance();
		Contacts.getInstance();

		try {

			buildMenu();

			// A 10 ms delay lets the constructor return before the background building starts.
			timer.schedule(new StartupTask(), 10);

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		// BACK exits the whole application. It cannot also match selectCommand, which is of type
		// OK.
		if (cmd.getCommandType() == Command.BACK) {

			IPPhone.getInstance();
			IPPhone.exit();

		}

		if (cmd == selectCommand) {

			// getSelectedIndex returns -1 for an empty list, and no branch matches it.
			int selected = this.getSelectedIndex();

			if (selected == ITEM_ZERO)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						CallList.getInstance());

			if (selected == ITEM_ONE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConnectionList.getInstance());

			if (selected == ITEM_TWO)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConferenceList.getInstance());

			if (selected == ITEM_EIGHT)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						MainForm.getInstance());

			if (selected == ITEM_FOUR)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						History.getInstance());

			if (selected == ITEM_FIVE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						SessionList.getInstance());

			if (selected == ITEM_SIX)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						BalanceForm2.getInstance());

			if (selected == ITEM_SEVEN)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						LookupForm.getInstance());

			if (selected == ITEM_THREE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						SmsForm.getInstance());

			if (selected == ITEM_NINE)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						MenuList.getInstance());

			if (selected == ITEM_TEN)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						Contacts.getInstance());

			if (selected == ITEM_ELEVEN)
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						LoginForm.getInstance());

		}

	}

	private void buildMenu() throws Exception {

		// Index 8 opens MainForm even though it is inserted after Lookup. Items 6 and 7 share the
		// same icon.
		this.insert(ITEM_ZERO, LABEL_CALLS, Icons.getInstance().getIconCase());
		this.insert(ITEM_ONE, LABEL_CONNECT, Icons.getInstance().getIconTry());
		this.insert(ITEM_TWO, LABEL_CONFERENCE, Numbers.getInstance().getFirst());
		this.insert(ITEM_THREE, SMS_LABEL, Icons.getInstance().getIconByte());
		this.insert(ITEM_FOUR, LABEL_HISTORY, Icons.getInstance().getIconIf());
		this.insert(ITEM_FIVE, LABEL_SESSIONS, Icons.getInstance().getIconDo());
		this.insert(ITEM_SIX, LABEL_BALANCE, Icons.getInstance().getIconChar());
		this.insert(ITEM_SEVEN, LABEL_LOOKUP, Icons.getInstance()
				.getIconChar());
		this.insert(ITEM_EIGHT, LABEL_MAIN_FORM, Icons.getInstance().getIconNew());
		this.insert(ITEM_NINE, LABEL_MENU_LIST, Numbers.getInstance().getSecond());
		this.insert(ITEM_TEN, LABEL_CONTACTS, Icons.getInstance().getDefaultIcon());
		this.insert(ITEM_ELEVEN, LABEL_UNLISTED, Icons.getInstance().getDefaultIcon());
		this.setSelectCommand(selectCommand);
		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getExit(),
				Command.BACK, ITEM_ONE));

	}

	// Builds the remaining screens in the background
	private class StartupTask extends TimerTask {

		public void run() {

			new Thread(new Runnable() {

				public void run() {

					try {

						// An exception from any constructor silently ends this sequence. Screens
						// not yet built are created later by their own getInstance.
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

		LABEL_UNLISTED = UiStrings.getInstance().getActivate();

	}

	static {

		LABEL_MENU_LIST = UiStrings.getInstance().getClearHistory();

	}

	static {

		LABEL_CONTACTS = UiStrings.getInstance().getHelp();

	}

}
