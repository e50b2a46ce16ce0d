/*
 * A three-row list: rows 0 and 1 hold the two numbers of a connection, and row 2 orders it.
 * Selecting row 0 or 1 opens ConferenceDetail in connection mode with that row's Account, and
 * EditForm in connection mode writes edits back through setName. Selecting row 2 saves both names
 * to the store and schedules a SendTask. That task's thread normalizes both numbers and rejects
 * blanks, then asks SmsClient to call them. On success it records the pair in SessionList and in
 * both accounts. connectionNames is static, so every instance shares it, and store slots 1 and 2
 * mirror its two entries.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.Account;
import app.RecordStore2;
import app.Resolver;
import app.SmsClient;
import app.UiStrings;

public class ConnectionList extends List implements CommandListener {

	private static final int ITEM_TWO = 2;

	private static final int ITEM_ZERO = 0;

	private static final int ITEM_ONE = 1;

	/**
	 * Label of the third row, read once when the class loads.
	 */
	public static final String NEW_CONNECTION_LABEL = UiStrings.getInstance()
			.getConnect();

	private static ConnectionList instance = null;

	/**
	 * Entry i holds the history for row i; reload clears both.
	 */
	public Account[] connections;

	private RecordStore2 store;

	/**
	 * Static, so the names outlive the new instance that reload creates; entry i is kept in store
	 * slot i + 1.
	 */
	public static String[] connectionNames = new String[2];

	private final Command selectCommand = new Command(UiStrings.getInstance()
			.getSelect(), Command.OK, ITEM_ONE);

	private Timer timer = new Timer();

	/**
	 * Names are loaded from the store before buildList, because buildList uses them as the labels
	 * of rows 0 and 1.
	 */
	public ConnectionList() {

		super(UiStrings.getInstance().getConnect(), List.IMPLICIT);

		connections = new Account[2];
		store = new RecordStore2("connect", 2);

		connections[0] = new Account(1, "coonectfrom");
		connections[1] = new Account(1, "connectto");

		loadNames();

		try {

			buildList();

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	/**
	 * Clears both accounts and names, writes blanks to rows 0 and 1 and to the store, reads them
	 * back, and stops this object's timer. It then replaces the singleton with a new instance
	 * built from the now-blank store. After timer.cancel this object's timer accepts no more
	 * tasks, so later sends go through the new instance.
	 */
	public void reload() {

		connections[0].clear();
		connections[1].clear();
		connectionNames[0] = "";
		connectionNames[1] = "";

		try {

			setName(connectionNames[0], 0);
			setName(connectionNames[1], 1);

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		saveNames();

		loadNames();
		timer.cancel();
		instance = null;
		instance = new ConnectionList();

	}

	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.BACK)
			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

		// Only the select command reaches this block; BACK is handled above.
		if (cmd == selectCommand) {

			// Items 0 and 1 both open ConferenceDetail in mode 0; the slot is passed through
			// setAccount.
			int selected = this.getSelectedIndex();

			if (selected == ITEM_ONE) {

				ConferenceDetail.getInstance().setMode(EditForm.TARGET_CONNECTION);
				ConferenceDetail.getInstance().setAccount(ITEM_ONE,
						connections[ITEM_ONE]);
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConferenceDetail.getInstance());

			}

			if (selected == ITEM_ZERO) {

				ConferenceDetail.getInstance().setMode(EditForm.TARGET_CONNECTION);
				ConferenceDetail.getInstance().setAccount(ITEM_ZERO,
						connections[ITEM_ZERO]);
				Display.getDisplay(IPPhone.getInstance()).setCurrent(
						ConferenceDetail.getInstance());

			}

			// Names are saved before the call is ordered, so the store holds the numbers being
			// called even if the call then fails.
			if (selected == ITEM_TWO) {

				saveNames();

				timer.schedule(new SendTask(), 10);

			}

		}

	}

	/**
	 * Store slots start at 1: entry 0 comes from slot 1 and entry 1 from slot 2.
	 */
	private void loadNames() {

		for (int index = 0; index < connectionNames.length; index++) {

			connectionNames[index] = store.get(index + 1);

		}

	}

	public static ConnectionList getInstance() {

		if (instance == null)
			instance = new ConnectionList();

		return instance;

	}

	private void buildList() throws Exception {

		// The icons for rows 0 and 1 are looked up by row index; row 2 has no icon.
		this.insert(ITEM_ZERO, connectionNames[ITEM_ZERO], Icons
				.getInstance().getIcon(ITEM_ZERO));
		this.insert(ITEM_ONE, connectionNames[ITEM_ONE], Icons.getInstance()
				.getIcon(ITEM_ONE));
		this.insert(ITEM_TWO, NEW_CONNECTION_LABEL, null);
		this.setSelectCommand(selectCommand);
		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getMainMenu(),
				Command.BACK, ITEM_ONE));

	}

	private void saveNames() {

		for (int index = 0; index < connectionNames.length; index++) {

			store.set(connectionNames[index], index + 1);

		}

	}

	public void setName(String name, int index) throws Exception {

		connectionNames[index] = name;
		// Only rows 0 and 1 can change here; for any other index the array write above throws
		// first, so the connect row is never overwritten.
		this.set(index == ITEM_ZERO ? ITEM_ZERO : ITEM_ONE, name, Icons
				.getInstance().getIcon(index));

	}

	private class SendTask extends TimerTask {

		public void run() {

			new Thread(new Runnable() {

				public void run() {

					// The normalized forms are used only for the message and the blank check; the
					// raw names are what SmsClient receives.
					String address1 = Resolver.getInstance().normalize(
							connectionNames[ITEM_ZERO]);

					String address2 = Resolver.getInstance().normalize(
							connectionNames[ITEM_ONE]);

					AlertForm.getInstance().setMessage(
							UiStrings.getInstance().getWaitCall() + address1
									+ " -> " + address2);

					Display.getDisplay(IPPhone.getInstance()).setCurrent(
							AlertForm.getInstance());

					// If either number is blank, the error replaces the waiting message and
					// nothing is sent.
					if (address1.equals("") || address1.equals(" ")
							|| address1.equals(null) || address2.equals("")
							|| address2.equals(" ") || address2.equals(null)) {

						AlertForm.getInstance().setMessage(
								UiStrings.getInstance().getEmptyNumberError());

						Display.getDisplay(IPPhone.getInstance()).setCurrent(
								AlertForm.getInstance());

					} else {

						try {

							String callNumbersResult = SmsClient.getInstance()
									.callNumbers(
											new String[] {
													connectionNames[ITEM_ZERO],
													connectionNames[ITEM_ONE] });

							// An empty reply records nothing and leaves the waiting alert on
							// screen.
							if (!callNumbersResult.equals("")) {

								// On success the pair is recorded as one session, and each number
								// is also added to its own row's account.
								SessionList.getInstance().addSession(
										new String[] {
												connectionNames[ITEM_ZERO],
												connectionNames[ITEM_ONE] });

								connections[ITEM_ZERO]
										.add(new String[] { connectionNames[ITEM_ZERO] });

								connections[ITEM_ONE]
										.add(new String[] { connectionNames[ITEM_ONE] });

								AlertForm.getInstance().setMessage(
										UiStrings.getInstance().getCallOrdered()
												+ address1 + " -> " + address2
												+ ". \n" + callNumbersResult);

								Display.getDisplay(IPPhone.getInstance())
										.setCurrent(AlertForm.getInstance());

							}

						} catch (Exception ex) {

							ex.printStackTrace();

							AlertForm.getInstance().setMessage(
									UiStrings.getInstance().getCallFailed());

							Display.getDisplay(IPPhone.getInstance())
									.setCurrent(AlertForm.getInstance());

						}

					}

				}

			}).start();

		}

	}

}
