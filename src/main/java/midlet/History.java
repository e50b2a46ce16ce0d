/*
 * Favourites list of five rows, with row i backed by FavoriteForm(i). Each label is the form's
 * name, or the "new" label while the name is empty. Change shows the selected form. Call copies
 * that form's from and to text into a CallTask and runs it on the list's Timer. The task starts a
 * thread that normalizes both numbers and shows a wait alert. It then shows the empty-number
 * error, or orders the call through SmsClient, records a session and shows the result.
 * saveFavorite and selectFavorite refresh one row's label.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.Resolver;
import app.SmsClient;
import app.UiStrings;

/**
 * Favourite numbers: one row per FavoriteForm. Call orders the call from the favourite's "from"
 * number to its "to" number; Change opens its form.
 */
public class History extends List implements CommandListener {

    private static final int FAVORITE_COUNT = 5;
    private static History instance = null;
    /**
     * Array index, row index and FavoriteForm index are the same number.
     */
    private FavoriteForm[] favorites = new FavoriteForm[FAVORITE_COUNT];
    private final Command callCommand = new Command(UiStrings.getInstance().getCall(), Command.OK, 1);
    private final Command changeCommand = new Command(UiStrings.getInstance().getChange(), Command.SCREEN, 1);
    private Timer timer = new Timer();

    public History() {
        super(UiStrings.getInstance().getFavoriteNumbers(), List.IMPLICIT);
        for (int i = 0; i < FAVORITE_COUNT; i++) {
            favorites[i] = new FavoriteForm(i);
            // getLabel reads favorites[i], so the form has to exist before its row is appended.
            append(getLabel(i), null);
        }
        setSelectCommand(callCommand);
        addCommand(changeCommand);
        addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
        setCommandListener(this);
    }

    public static History getInstance() {
        if (instance == null) {
            instance = new History();
        }
        return instance;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if (c == changeCommand) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(favorites[getSelectedIndex()]);
        }
        if (c == callCommand) {
            // The 10 ms schedule returns at once, so commandAction does no network work on the UI
            // thread.
            timer.schedule(new CallTask(favorites[getSelectedIndex()]), 10);
        }
    }

    /**
     * The row shows the favourite's name, or "new" while it has none.
     */
    private String getLabel(int index) {
        String name = favorites[index].nameField.getString();
        if (name.equals("")) {
            return UiStrings.getInstance().getNewLabel();
        }
        return name;
    }

    /**
     * Rewrites the row with the form's current name, e.g. after the form saved a new one; the row
     * count stays five.
     */
    public void saveFavorite(int index) {
        set(index, getLabel(index), null);
    }

    public void selectFavorite(int index) {
        saveFavorite(index);
        // Like saveFavorite, but also moves the selection to that row.
        setSelectedIndex(index, true);
    }

    private class CallTask extends TimerTask {

        private final String from;
        private final String to;

        /**
         * The texts are copied now, when Call is pressed, so edits made before the task runs do
         * not change the call.
         */
        public CallTask(FavoriteForm favorite) {
            from = favorite.phoneField.getString();
            to = favorite.toField.getString();
        }

        public void run() {
            // The request runs on its own thread, so a slow server does not hold the Timer thread,
            // which runs later CallTasks.
            new Thread(new Runnable() {

                public void run() {
                    // The normalized forms are used only for the alerts and the empty check;
                    // callNumbers gets the raw from and to text.
                    String address1 = Resolver.getInstance().normalize(from);
                    String address2 = Resolver.getInstance().normalize(to);
                    AlertForm.getInstance().setMessage(UiStrings.getInstance().getWaitCall() + address1 + " -> " + address2);
                    Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());

                    // A normalized number that is empty or a single space shows the error and
                    // sends nothing.
                    if (address1.equals("") || address1.equals(" ") || address2.equals("") || address2.equals(" ")) {
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getEmptyNumberError());
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                    } else {
                        try {
                            String result = SmsClient.getInstance().callNumbers(new String[] {from, to});
                            // An empty result leaves the wait alert showing and records no
                            // session.
                            if (!result.equals("")) {
                                SessionList.getInstance().addSession(new String[] {from, to});
                                AlertForm.getInstance().setMessage(UiStrings.getInstance().getCallOrdered()
                                        + address1 + " -> " + address2 + ". \n" + result);
                                Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                            }
                        } catch (Exception ex) {
                            // Any exception from the call or the session write replaces the wait
                            // alert with the call-failed message.
                            ex.printStackTrace();
                            AlertForm.getInstance().setMessage(UiStrings.getInstance().getCallFailed());
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                        }
                    }
                }
            }).start();
        }
    }
}
