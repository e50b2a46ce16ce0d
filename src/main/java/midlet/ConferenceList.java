/*
 * Conference screen with five named slots and a final row that starts a conference among them. The
 * slot names live in the static conferenceNames array and are persisted one per record, numbers 1
 * to 5, in the "conference" store; each slot also has its own Account history. Choosing a slot
 * opens ConferenceDetail on that slot's Account. Choosing the last row saves the names and
 * schedules SendTask 10 ms later. Its thread normalizes every name through Resolver, requires the
 * first two, and passes all five to SmsClient.startConference.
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

public class ConferenceList extends List implements CommandListener{

    /**
     * Sets the slot count. conferenceNames is sized from it once when the class loads, and records
     * is sized again in each constructor.
     */
    public static int conferenceCount = 5;
    public static String[] conferenceNames = new String[conferenceCount];
    public static final String addLabel = UiStrings.getInstance().getConference();
    private static  ConferenceList instance = null;
    public Account[] records;
    private final Command selectCommand = new Command(UiStrings.getInstance().getSelect(), Command.OK, 1);
    private RecordStore2 store;

    private Timer timer = new Timer();

    public ConferenceList () {
        super(UiStrings.getInstance().getConference(), List.IMPLICIT);
        records = new Account[conferenceCount];
        // Store with one record per slot, numbered 1 to conferenceCount.
        store = new RecordStore2("conference", conferenceNames.length);
        for (int i = 0; i<conferenceNames.length; i++)
        {
            // Each slot gets its own Account, named "conference" plus the slot index (conference0
            // to conference4).
            records[i] = new Account(1, "conference"+i);
        }

        loadNames();
        try {
            buildList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears every slot's history and name, blanks the rows, saves the blanks, then replaces the
     * singleton with a fresh instance built from the now-empty store.
     */
    public  void reload() {
        for(int i =0; i<conferenceNames.length; i++){
            records[i].clear();
            conferenceNames[i] ="";
        }
        try {
            for(int i =0; i<conferenceNames.length; i++)
            setConference(conferenceNames[i], i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        saveNames();
        loadNames();
        // The cancel stops this instance from scheduling further sends; the replacement creates
        // its own Timer.
        timer.cancel();
        instance = null;
        instance = new ConferenceList();
    }

    public void commandAction(Command c, Displayable d) {
            if(c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }

            if(c == selectCommand) {
                int selIndex =  getSelectedIndex();
                // The mode is set before the loop, even when the start row is chosen.
                ConferenceDetail.getInstance().setMode(EditForm.TARGET_CONFERENCE);
                // This has the same effect as checking that selIndex is from 0 to 4, since list
                // rows match slot indexes.
                for(int i =0; i<conferenceNames.length; i++) {
                    if(selIndex== i) {
                        ConferenceDetail.getInstance().setAccount(i,records[i]);
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(ConferenceDetail.getInstance());
                    }
                }
                // Row 5 (conferenceNames.length) is the start row added last by buildList.
                if(selIndex == conferenceNames.length){
                    // The names are persisted before the send, so they survive even if the request
                    // fails.
                    saveNames();
                    timer.schedule(new SendTask(),10);
                }
                return;
            }
    }

    private void loadNames() {
        for(int i =0; i<conferenceNames.length; i++){
            // Slot i is stored in record i+1, because record numbers start at 1.
            conferenceNames[i] =store.get(i+1);
        }
    }

    public static ConferenceList getInstance() {
        if(instance == null) instance = new ConferenceList();
        return instance;
    }

    private void buildList() throws Exception {
        // check for default conference name
        if ("".equals(conferenceNames[0]) || " ".equals(conferenceNames[0]) || conferenceNames[0]==null){
            // An empty first slot defaults to the user's phone from MainForm. The default is kept
            // only in memory until the next saveNames.
            conferenceNames[0] = MainForm.getInstance().getPhone();
        }
        for(int i =0; i<conferenceNames.length; i++) {
            insert(i, conferenceNames[i], Icons.getInstance().getIcon(0));
        }
        // The start row has no icon and sits at index conferenceNames.length.
        insert(conferenceNames.length, addLabel, null);

        setSelectCommand(selectCommand);
        setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));

    }



    private void saveNames() {
        for(int i =0; i<conferenceNames.length; i++){
            store.set(conferenceNames[i], i+1);
        }
    }

    /**
     * Updates both the static name and the visible row. Nothing is persisted until saveNames runs.
     */
    public void setConference(String name, int index) throws Exception {
        conferenceNames[index] = name;
        set(index,name, Icons.getInstance().getIcon(0));
    }

    private class SendTask extends TimerTask{

        public void run() {
            (new Thread(new Runnable(){

                public void run()
                {

                    String prefName ="";
                    // Sized by conferenceCount, with one normalized entry per slot, empty slots
                    // included.
                    String[] prefClean = new String[conferenceCount];
                    for(int i =0; i<conferenceNames.length; i++) {
                       prefClean[i] = Resolver.getInstance().normalize(conferenceNames[i]);
                    }

                    for(int i =0; i<conferenceNames.length; i++) {
                        // Only non-empty normalized names go into the display text, each followed
                        // by " \n". For example, names "a", "b" and three empties give "a \nb \n".
                        if(prefClean[i].length()>0)
                        {prefName = prefName + prefClean[i]+" \n";}
                        }

                    // Both of the first two slots must resolve to a non-empty name. Otherwise the
                    // getEmptyNumberError alert is shown and nothing is sent.
                    if(prefClean[0].equals("")||prefClean[0].equals(" ")||prefClean[0].equals(null)||
                            prefClean[1].equals("")||prefClean[1].equals(" ")||prefClean[1].equals(null)) {
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getEmptyNumberError());
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    }  else {
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getWaitConference()+prefName);
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                            try {
                                // All five normalized names are sent in slot order, including
                                // empty ones.
                                String response = SmsClient.getInstance().startConference(prefClean);
                                // An empty response counts as no conference: no history is added
                                // and the wait alert stays on screen.
                                if (!response.equals("")) {
                                    for(int i =0; i<conferenceNames.length; i++) {
                                        // Each slot's history gets its raw, un-normalized name,
                                        // even when the slot is empty.
                                        records[i].add(new String[] {conferenceNames[i]});
                                    }
                                    String tmp =UiStrings.getInstance().getCallOrdered()+prefName + ". \n";

                                    tmp = tmp + response;



                                    AlertForm.getInstance().setMessage(tmp);
                                    Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed request shows the getCallFailed alert.
                                AlertForm.getInstance().setMessage(UiStrings.getInstance().getCallFailed());
                                Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                            }

                        }

                }
            })).start();


        }

    }
}
