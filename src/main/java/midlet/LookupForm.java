/*
 * Looks up the prices for a typed number. OK schedules a LookupTask 20 ms later and returns to the
 * main menu at once. The task's thread shows a MessageForm ticker, normalizes the number through
 * Resolver and fetches two prices from SmsClient. It then shows an AlertForm listing the number,
 * the call price and the sms price, or a failure alert if any step throws.
 */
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

public class LookupForm extends Form implements CommandListener {

	private static LookupForm instance = null;

	private TextField inputField;

	private Timer timer = new Timer();

	public LookupForm() {

		super(UiStrings.getInstance().getTariff());
		// Accepts at most 17 characters under the phone-number constraint.
		inputField = new TextField(UiStrings.getInstance().getEnterNumber(),
				"", 17, TextField.PHONENUMBER);

		try {

			init();

		} catch (Exception osex) {

			osex.printStackTrace();

		}

	}

	public void commandAction(Command cmd, Displayable disp) {

		if (cmd.getCommandType() == Command.OK) {

			// The task reads inputField when it runs, not when it is scheduled.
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
		timer.schedule(task, 20);

	}

	private void init() throws Exception {

		this.setCommandListener(this);
		this.addCommand(new Command(UiStrings.getInstance().getSelect(),
				Command.OK, 1));
		this.addCommand(new Command(UiStrings.getInstance().getMainMenu(),
				Command.BACK, 1));

		this.append(inputField);

	}

	private class LookupTask extends TimerTask {

		public void run() {

			new Thread(new Runnable() {

				public void run() {

					// A new MessageForm is built for each lookup.
					Display.getDisplay(IPPhone.getInstance()).setCurrent(
							new MessageForm(UiStrings.getInstance().getRequestingData()));

					try {

						String address = Resolver.getInstance().normalize(
								inputField.getString());

						// The two getPrice calls differ only in the second flag; the first result
						// is shown as the call price and the second as the sms price. Both receive
						// the raw text, not the normalized number.
						String userPrice = SmsClient.getInstance().getPrice(
								inputField.getString(), false, false);

						String partnerPrice = SmsClient.getInstance().getPrice(
								inputField.getString(), true, false);

						// The message grows in three steps, each adding one line that ends in "
						// \n": the number line, then the call tariff, then the sms tariff.
						String countryData = UiStrings.getInstance()
								.getPhoneNumber()
								+ " " + address + " \n";

						String accountPrice = countryData
								+ UiStrings.getInstance().getTariff() + " "
								+ UiStrings.getInstance().getCall() + ": "
								+ userPrice + " \n";

						String partnerPriceData = accountPrice
								+ UiStrings.getInstance().getTariff() + " "
								+ "sms" + ": " + partnerPrice + " \n";

						AlertForm.getInstance().setMessage(partnerPriceData);

						Display.getDisplay(IPPhone.getInstance()).setCurrent(
								AlertForm.getInstance());

					} catch (Exception ex) {

						ex.printStackTrace();

						AlertForm.getInstance().setMessage(
								UiStrings.getInstance().getServerDataFailed());

						Display.getDisplay(IPPhone.getInstance()).setCurrent(
								AlertForm.getInstance());

					}

				}

			}).start();

		}

	}

}
