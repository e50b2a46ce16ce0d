/*
 * A form for writing an SMS, with phone-number and message fields and Send and Main Menu commands.
 * The phone number is kept in one record-store slot: it is loaded when the form is built, saved
 * before each send, and reloaded when leaving through Main Menu. A send goes through a timer task
 * that starts a worker thread. That thread shows a wait alert, calls the SMS client, and then
 * shows either the client's non-empty reply or a failure message.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import app.RecordStore2;
import app.SmsClient;
import app.UiStrings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class SmsForm extends Form implements CommandListener {
    public TextField phoneField;
    public TextField messageField;
    private StringItem labelItem;
    private StringItem infoItem;
    private RecordStore2 store;
    /**
     * The same slot number is passed to the store's constructor and used as the key for every get
     * and set.
     */
    private static final int PHONE_SLOT=1;
    
    private Timer timer = new Timer();
    
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SmsForm instance=null;

	/**
	 * The phone field takes at most 65 characters; the message field allows up to 512.
	 */
	public SmsForm() {
    	super("SMS");
    	phoneField = new TextField(UiStrings.getInstance().getPhoneNumber(), "", 65, TextField.PHONENUMBER);
    	labelItem = new StringItem("", UiStrings.getInstance().getPhoneExample());
    	messageField = new TextField(UiStrings.getInstance().getMessageText(), "", 512, TextField.ANY);
    	infoItem = new StringItem("", UiStrings.getInstance().getMessageExample());
    	store= new RecordStore2("sms", PHONE_SLOT);
    	try {
    		// If building the UI throws, the error is printed and the form stays partly built
    		// instead of failing to construct.
    		initUi();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Follows the same path as the OK command, so the number is saved even when the send later
     * fails.
     */
    public void saveAndSend(){
    	savePhone();
        // The 10 ms delay moves sending off the caller's thread.
        timer.schedule(new SendTask(), 10);        
    }
    
    public void commandAction(Command command, Displayable displayable) {
    	if (command.getCommandType() == Command.OK) {
    		savePhone();
            timer.schedule(new SendTask(), 10);
    	}
    	if (command.getCommandType() == Command.BACK) {
    		// Reloading the saved number throws away phone-field edits that no send has stored.
    		loadPhone();
    		Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance()
    				.mainMenu);
        }
    }
    
    public static SmsForm getInstance(){
    	if(instance==null)
    		instance=new SmsForm();
    	return instance;
    }
    
    private void initUi() throws Exception {
        this.setCommandListener(this);
        this.addCommand(new Command(UiStrings
				.getInstance().getSend(),
                Command.OK, 1));
        this.addCommand(new Command(UiStrings
				.getInstance().getMainMenu(),
                Command.BACK, 1));
        // Loaded before the fields are appended, so the saved number is there on first display.
        loadPhone();
        append(phoneField);
        append(labelItem);
        append(messageField);
        append(infoItem);
    }
    
    // Restores the last saved phone number, if any
    private void loadPhone(){
    	String str=store.get(PHONE_SLOT);
    	// A stored single space counts as no saved number.
    	if(!str.equals(" ") && !str.equals(null)) phoneField.setString(str);
    }
    
    private void savePhone(){
    	store.set(this.phoneField.getString(), PHONE_SLOT);
    }
    private class SendTask extends TimerTask {
       public void run() {
    	   // The blocking network call runs on its own thread so it does not hold up the timer's
    	   // thread.
    	   new Thread(new Runnable(){
    		   public void run(){
	               AlertForm.getInstance().setMessage(UiStrings
							.getInstance().getWaitMessage());
	               Display.getDisplay(
						IPPhone.getInstance()).setCurrent(
						AlertForm.getInstance());
	               
	               try{
		         	 	 // The fields are read here, so edits made after pressing Send but before
		         	 	 // this point are what gets sent.
		         	 	 String result = SmsClient.getInstance().sendSmsMessage(phoneField.getString(), messageField.getString());
		         	 	 // An empty reply leaves the wait message on screen.
		         	 	 if (!result.equals("")){
		         	 		 
							AlertForm.getInstance().setMessage(result);
							Display
									.getDisplay(
											IPPhone
													.getInstance())
									.setCurrent(
											AlertForm
													.getInstance());
		         	 	 }
	               } catch (Exception ee) {
	                	ee.printStackTrace();

						// Any exception replaces the wait text with a generic failure message.
						AlertForm.getInstance().setMessage(UiStrings
								.getInstance().getMessageFailed());
	    	    		Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
	                }    	    

    		   }    	    
    	    }).start();
       }    	    
    }    	    
}
