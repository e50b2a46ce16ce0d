/*
 * Call screen that lists two "new number" entries followed by numbers called before, and places a
 * two-party call between the user's phone and the chosen number. A selection either opens EditForm
 * or DirectCallScreen to type a number, or takes a history row as lastNumber. The number is then
 * written to the "call" record store, and CallTask is scheduled 60 ms later. CallTask normalizes
 * both numbers through Resolver and asks SmsClient to connect them; a non-empty response records
 * the session, adds the number to the history and rebuilds the list. lastNumber is static, written
 * on the UI thread and read on the worker thread.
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

public class CallList  extends List implements CommandListener {

    public static final String title = UiStrings.getInstance().getCall();
    private static  CallList instance  = null;
    /**
     * Static, so it outlives the instance that reset() replaces. The constructor loads it from
     * record 1 of the store.
     */
    public static String lastNumber;
    /**
     * History of called numbers. The first element of each entry is the number shown in the list.
     */
    public Account callRecords;
    private final Command selectCommand = new Command( UiStrings.getInstance().getSelect(),Command.OK, 1);
    private RecordStore2 store;

    private Timer timer = new Timer();

    public CallList() {
        super(UiStrings.getInstance().getCall(), List.IMPLICIT);
        // Store with one record; record 1 holds the last number.
        store = new RecordStore2("call", 1);
        callRecords = new Account(1,"callto");
        loadNumber();
        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves lastNumber before scheduling, so the stored number matches the one CallTask reads.
     */
    public void scheduleCall(){
        saveNumber();
        CallTask task = new CallTask();
        timer.schedule(task, 60);
    }

    /**
     * Clears the history and the stored number, rebuilds this list, cancels this instance's Timer
     * and replaces the singleton. After the cancel this object can no longer schedule calls, so
     * later work must go through getInstance().
     */
    public void reset(){
        callRecords.clear();
        lastNumber="";
        saveNumber();
        loadNumber();
        try{
        populate();}
    catch (Exception e){e.printStackTrace();}
        timer.cancel();
        instance=null;
        // The new instance reloads the now-empty stored number and builds a fresh list.
        instance = new CallList();
    }

    public void commandAction(Command c, Displayable d) {
        if(c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if(c == selectCommand) {
            // Rows 0 and 1 are the fixed entries that populate inserts; rows 2 and up are history.
            int selIndex =  getSelectedIndex();
            if(selIndex==0){
                // EditForm is prepared with empty text, call mode and index 1 before it is shown.
                EditForm.getInstance().setText("");
                EditForm.getInstance().setMode(EditForm.TARGET_CALL);
                EditForm.getInstance().setIndex(1);
                Display.getDisplay(IPPhone.getInstance()).setCurrent(EditForm.getInstance());
            }
            else if(selIndex==1){
                DirectCallScreen.getInstance().setNumber("");
                DirectCallScreen.getInstance().setMode(EditForm.TARGET_CALL);
                DirectCallScreen.getInstance().setIndex(1);
                Display.getDisplay(IPPhone.getInstance()).setCurrent(DirectCallScreen.getInstance());
            }
            else{
                 // History rows start at 2 and show their number, which is the one called. If
                 // that read throws, the previous lastNumber is saved and called.
                 try { setLastNumber(getString(selIndex),1);}
                 catch (Exception e) { e.printStackTrace(); }
                saveNumber();
                // Uses the same save-then-schedule order as scheduleCall.
                CallTask task = new CallTask();
                timer.schedule(task, 60);
            }

            return;
        }
    }

    private void loadNumber() {
        lastNumber = store.get(1);
    }

    public static CallList getInstance() {
        if (instance == null)
            instance = new CallList();

        return instance;
    }

    public void populate() throws Exception {
        // deleteAll comes first, so calling this after each successful call does not duplicate
        // rows.
        deleteAll();
        insert(0, UiStrings.getInstance().getNewLabel()+" "+UiStrings.getInstance().getPhoneNumber(),  Icons.getInstance().getIcon(1));
        insert(1, UiStrings.getInstance().getNewLabel()+" "+UiStrings.getInstance().getSipNumber(),  Icons.getInstance().getIcon(1));
        int row = 2;
        String number ="";
        for(int i =0; i<callRecords.size(); i++) {

            number =callRecords.get(i)[0];
            // Empty entries are skipped and row advances only for inserted ones. Rows therefore
            // stay contiguous, but a row number need not equal the callRecords index plus 2.
            if(!number.equals(""))  {
                insert(row, number, null);
                row++;}
        }
    }


    private void init() throws Exception {



        populate();

        setSelectCommand(selectCommand);
        setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));

    }

    private void saveNumber() {
        store.set(lastNumber,1);
    }

    /**
     * The index parameter is not used. Only lastNumber changes, and nothing is persisted until
     * saveNumber runs.
     */
    public void setLastNumber(String phone, int index) throws Exception
    {
        lastNumber = phone;
    }


        private class CallTask extends TimerTask {

        public void run() {
            (new Thread(new Runnable(){

                public void run()
                {
                    // The raw numbers go to the server; the normalized forms are used only for
                    // validation and for the alert text.
                    String originalPhone = MainForm.getInstance().getPhone();
                    String phoneTitle  = Resolver.getInstance().normalize(originalPhone);
                    String lastNumberTitle = Resolver.getInstance().normalize(lastNumber);


                    // Both numbers must resolve to a non-empty name. Otherwise the getEmptyNumberError alert
                    // is shown and no call is made.
                    if(phoneTitle.equals("")||phoneTitle.equals(" ")||phoneTitle.equals(null)||
                            lastNumberTitle.equals("")||lastNumberTitle.equals(" ")||lastNumberTitle.equals(null)) {
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getEmptyNumberError());
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    }  else {
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getWaitCall()+phoneTitle+" -> "+lastNumberTitle);
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                        try {
                                // The user's own phone is sent first, then the target number.
                                String response = SmsClient.getInstance().callNumbers(new String[]{originalPhone,lastNumber});
                                // An empty response counts as no order: no session, no history
                                // entry, and the wait alert stays on screen.
                                if(!response.equals("")) {
                                    SessionList.getInstance().addSession(new String[]{originalPhone,lastNumber});
                                    callRecords.add(new String[]{lastNumber});
                                    // The list is rebuilt from this worker thread so the new
                                    // number appears at the end of the history rows.
                                    populate();

                                    String tmp =UiStrings.getInstance().getCallOrdered()+phoneTitle+" -> "+lastNumberTitle + ". \n";

                                    tmp = tmp + response;



                                    AlertForm.getInstance().setMessage(tmp);
                                    Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());

                                }


                            } catch (Exception e) {
                                // Any exception, including one from populate after the order went
                                // through, shows the getCallFailed alert.
                                e.printStackTrace();
                                AlertForm.getInstance().setMessage(UiStrings.getInstance().getCallFailed());
                                Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                            }

                        }
                }
            })).start();


        }

    }





}
