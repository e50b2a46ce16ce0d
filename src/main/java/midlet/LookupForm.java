package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.Resolver;
import app.SmsClient;
import app.UiStrings;

/**
 * Takes a phone number and shows its resolved address and two prices in an alert.
 */
public class LookupForm extends Form implements CommandListener {

	private static LookupForm instance = null;

	private TextField inputField;

	private Timer timer = new Timer();

	public LookupForm() {

		super(UiStrings.getInstance().getText81());
		// Input is at most 17 characters in phone-number mode.
		inputField = new TextField(UiStrings.getInstance().getInputLabel(),
				"", 17, TextField.PHONENUMBER);

		try {

			init();

		} catch (Exception osex) {

			osex.printStackTrace();

		}

	}

	/**
	 * OK schedules the lookup and returns to the main menu at once. The task later replaces that
	 * screen with a progress form and then the result alert.
	 */
	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.OK) {

			scheduleLookup();

			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

		}

		if (cmd.getCommandType() == Command.BACK) {

			Display.getDisplay(IPPhone.getInstance()).setCurrent(
					IPPhone.getInstance().mainMenu);

		}

	}

	public static LookupForm getInstance() {

		if (instance == null)
			instance = new LookupForm();

		return instance;

	}

	private void scheduleLookup() {

		LookupTask task = new LookupTask();
		// A 20 ms delay lets the command handler finish before the lookup thread starts.
		timer.schedule(task, 20);

	}

	private void init() throws Exception {

		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getText74(),
				Command.OK, 1));
		this.addCommand(new Command(UiStrings.getInstance().getText59(),
				Command.BACK, 1));

		this.append(inputField);

	}

	private class LookupTask extends TimerTask {

		public void run() {

			new Thread(new Runnable() {

				public void run() {

					Display.getDisplay(IPPhone.getInstance()).setCurrent(
							new MessageForm(UiStrings.getInstance().getText83()));

					try {

						// The field is read again for each of the three requests, at the time the
						// thread runs.
						String address = Resolver.getInstance().resolve(
								inputField.getString());

						String userPrice = SmsClient.getInstance().getPrice(
								inputField.getString(), false, false);

						// The two price calls differ only in the second argument.
						String partnerPrice = SmsClient.getInstance().getPrice(
								inputField.getString(), true, false);

						String countryData = UiStrings.getInstance()
								.getText71()
								+ " " + address + " \n";

						String accountPrice = countryData
								+ UiStrings.getInstance().getText81() + " "
								+ UiStrings.getInstance().getText08() + ": "
								+ userPrice + " \n";

						// The message holds three parts in order: the address, the account price
						// and the SMS price, each ending with " \n".
						String partnerPriceData = accountPrice
								+ UiStrings.getInstance().getText81() + " "
								+ "sms" + ": " + partnerPrice + " \n";

						AlertForm.getInstance().setMessage(partnerPriceData);

						Display.getDisplay(IPPhone.getInstance()).setCurrent(
								AlertForm.getInstance());

					} catch (Exception ex) {

						// A failure in any of the three requests shows one generic alert, and
						// partial results are not shown.
						ex.printStackTrace();

						AlertForm.getInstance().setMessage(
								UiStrings.getInstance().getText86());

						Display.getDisplay(IPPhone.getInstance()).setCurrent(
								AlertForm.getInstance());

					}

				}

			}).start();

		}

	}

}
