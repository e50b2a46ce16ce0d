/*
 * Shows the last stored balance and the time it was stored, and lets the user ask for a fresh
 * balance. Choosing the hyperlink item reaches ItemActionListener, which schedules a RefreshTask
 * on the form's timer. That task starts its own thread, shows a wait alert and asks SmsClient for
 * the balance. On a non-empty reply it stores the balance through addEntry and rewrites the
 * balance text; otherwise it shows a failure alert. The store holds the balance text in slot 1 and
 * the date text in slot 2, and refreshBalance reads both back into the text item.
 */
package midlet;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import app.RecordStore2;
import app.SmsClient;
import app.UiStrings;

public class BalanceForm2 extends Form implements CommandListener {

	/**
	 * Slot numbers passed to store.get and store.set; the balance and the date each have their own
	 * slot.
	 */
	private static final int BALANCE_SLOT = 1;

	private static final int DATE_SLOT = 2;

	private StringItem actionItem;

	/**
	 * Created lazily by getInstance and reused on every later call.
	 */
	private static BalanceForm2 instance = null;

	private RecordStore2 store;

	private StringItem balanceItem;

	/**
	 * One timer per form; each request adds a task to it rather than making a new timer.
	 */
	private Timer timer = new Timer();

	private StringItem infoItem;

	public BalanceForm2() {

		super(UiStrings.getInstance().getBalance());
		store = new RecordStore2("balance", 2);
		balanceItem = new StringItem("", "");
		actionItem = new StringItem("", UiStrings.getInstance().getRequest(),
				Item.HYPERLINK);
		infoItem = new StringItem("", "");

		// Failures in init are printed and swallowed, so the form can still be built with some
		// items or commands missing.
		try {

			init();

		} catch (Exception osex) {

			osex.printStackTrace();

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.BACK) {

			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

		}

	}

	public void refreshBalance() {

		// Reads both slots on every call, so after addEntry the text matches the store. Layout:
		// balance label, ": ", balance, newline, date label, ": ", date, newline.
		balanceItem.setText(UiStrings.getInstance().getBalance() +

		": " + store.get(BALANCE_SLOT) +

		"\n" + UiStrings.getInstance().getDate() + ": "
				+ store.get(DATE_SLOT) + "\n");

	}

	public static BalanceForm2 getInstance() {

		if (instance == null)
			instance = new BalanceForm2();

		return instance;

	}

	/**
	 * Runs once from the constructor; the final refreshBalance fills the balance item from
	 * whatever the store already holds.
	 */
	private void init() throws Exception {

		balanceItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND
				| Item.LAYOUT_VEXPAND);
		ItemActionListener listener = new ItemActionListener();
		actionItem.setDefaultCommand(new Command(UiStrings.getInstance()
				.getRequest(), Command.OK, 1));
		actionItem.setItemCommandListener(listener);
		infoItem.setText(UiStrings.getInstance().getTopUpInfo());
		this.setCommandListener(this);
		this.append(balanceItem);
		this.append(actionItem);
		this.append(infoItem);
		this.addCommand(new Command(UiStrings.getInstance().getMainMenu(),
				Command.BACK, 1));
		refreshBalance();

	}

	/**
	 * The date is the current time as Date.toString renders it, so it is stored as display text,
	 * not as a number.
	 */
	public void addEntry(String balance) {

		store.set(balance, BALANCE_SLOT);
		store
				.set(Calendar.getInstance().getTime().toString(),
						DATE_SLOT);

	}

	private class RefreshTask extends TimerTask {

		public void run() {

			// The timer thread only starts a new thread, so the network call never runs on the
			// timer's thread and the timer stays free for later tasks.
			new Thread(new Runnable() {

				public void run() {

					AlertForm.getInstance().setMessage(
							UiStrings.getInstance().getWaitBalance());

					Display.getDisplay(IPPhone.getInstance()).setCurrent(
							AlertForm.getInstance());

					String balance = "";

					try {

						balance = SmsClient.getInstance().getBalance();

						// An empty reply counts as failure; a non-empty one gets a trailing space
						// before it is stored and shown.
						if (!balance.equals("")) {

							balance = balance + " ";

							BalanceForm2.getInstance().addEntry(balance);

							// Sets the text directly instead of calling refreshBalance, reading
							// the clock again, so the shown time can differ slightly from the
							// stored one.
							balanceItem.setText(UiStrings.getInstance()
									.getBalance()
									+ ": "
									+ balance
									+ "\n"
									+ UiStrings.getInstance().getDate()
									+ ": "
									+ Calendar.getInstance().getTime()
											.toString() + "\n");

							Display.getDisplay(IPPhone.getInstance()).setCurrent(
									BalanceForm2.getInstance());

						} else {

							AlertForm.getInstance().setMessage(
									UiStrings.getInstance().getBalanceFailed());

							Display.getDisplay(IPPhone.getInstance())
									.setCurrent(AlertForm.getInstance());

						}

					} catch (Exception ex) {

						AlertForm.getInstance().setMessage(
								UiStrings.getInstance().getBalanceFailed());

						Display.getDisplay(IPPhone.getInstance()).setCurrent(
								AlertForm.getInstance());

					}

				}

			}).start();

		}

	}

	private class ItemActionListener implements ItemCommandListener {

		public void commandAction(Command command, Item item) {

			if (command.getCommandType() == Command.OK) {

				RefreshTask task = new RefreshTask();
				// Runs the request 60 ms later so the item command callback returns at once.
				timer.schedule(task, 60);

			}

		}

	}

}
