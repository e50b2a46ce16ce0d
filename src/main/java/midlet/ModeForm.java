/*
 * Confirmation screen for clearing history. A caller chooses what to clear with setMode, and the
 * OK (delete) command schedules ModeTask 60 ms later. Its thread shows a wait alert, then resets
 * CallList, reloads ConnectionList and/or clears SessionList according to the mode, and returns to
 * the main menu. mode starts at -1, which matches no branch, so OK before any setMode only flashes
 * the wait message and goes back to the main menu.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import app.UiStrings;

public class ModeForm  extends Form implements CommandListener {

    /**
     * MODE_ALL runs the three single actions in the order call, connect, sessions.
     */
    public static final int MODE_ALL = 3;
    public static final int MODE_CALL = 0;
    public static final int MODE_CONNECT = 1;
    public static final int MODE_SESSIONS = 2;
    /**
     * Read by the worker thread when it runs, so a setMode between OK and the task's start changes
     * what gets cleared.
     */
    private int mode;
    private StringItem statusItem;
    private static ModeForm instance = null;
    private Timer timer = new Timer();

    public ModeForm() {
        super(UiStrings.getInstance().getClearHistory());
        statusItem = new StringItem("", UiStrings.getInstance().getClearHistoryWarning());
        mode = -1;

        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if(c.getCommandType() == Command.OK) {
            ModeTask task = new ModeTask();
            // Each OK press schedules its own task, so repeated presses clear more than once.
            timer.schedule(task, 60);
        }


        if(c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
    }

    public static ModeForm getInstance() {
        if(instance == null) instance = new ModeForm();
        return  instance;
    }

    private void init() throws Exception {
        setCommandListener(this);
        addCommand(new Command(UiStrings.getInstance().getDelete(), Command.OK, 1));
        addCommand(new Command( UiStrings.getInstance().getMainMenu(),Command.BACK, 1));

        append(statusItem);
    }
    public void setMode(int newMode)
    {
        mode = newMode;
    }


    private class ModeTask extends TimerTask {

        public void run() {
            (new Thread(new Runnable(){

                public void run()
                {
                    // The wait message goes through the shared AlertForm, so it replaces any
                    // earlier alert text.
                    AlertForm.getInstance().setMessage(UiStrings.getInstance().getWait());
                    Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    try {
                        if (mode==MODE_CALL)
                        {
                            // reset() replaces the CallList singleton, so later getInstance calls
                            // return a fresh list.
                            CallList.getInstance().reset();
                        }
                        if (mode==MODE_CONNECT)
                        {
                            ConnectionList.getInstance().reload();
                        }
                        if (mode==MODE_SESSIONS)
                        {
                            SessionList.getInstance().clearSessions();
                        }
                        if (mode==MODE_ALL)
                        {
                            CallList.getInstance().reset();
                            ConnectionList.getInstance().reload();
                            SessionList.getInstance().clearSessions();
                        }
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
                    } catch (Exception e) { e.printStackTrace();
                        // Any failure shows the fixed text "error". Lists cleared before the
                        // failure stay cleared.
                        AlertForm.getInstance().setMessage("error");
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    }
                }
            })).start();


        }

    }

}
