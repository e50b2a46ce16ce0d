/*
 * A last-sessions screen that lists number pairs from an Account store named "sessions" with two
 * values per entry, each shown as "second<-first". Selecting a row schedules a timer task that
 * starts a thread. The thread normalizes both numbers with Resolver, shows a waiting alert and, if
 * both numbers are present, asks SmsClient.callNumbers to place the call. A non-empty reply
 * appends the pair to the store again and shows a confirmation. addSession appends and refreshes
 * the rows in place; clearSessions empties the store and replaces the singleton with a fresh list.
 */
package midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.Account;
import app.Resolver;
import app.SmsClient;
import app.UiStrings;

/**
 * Экран последних сессий (последних звонков),
 * где каждый ряд таблицы - пара номеров
 */
public class SessionList extends List implements CommandListener {

    private final Command selectCommand = new Command(UiStrings.getInstance().getSelect(), Command.SCREEN, 1);
    private Timer timer = new Timer();
    /**
     * Each entry is a two-element array: index 0 is the calling number and index 1 is the called
     * number.
     */
    private Account accountStorage;
    /**
     * Static row texts; their length is the row count that refreshList compares against.
     */
    private static String[] accountMenuList;
    private static SessionList instance = null;

    /**
     * The array is sized to the store before buildList fills it.
     */
    public SessionList() {
        super(UiStrings.getInstance().getLastSessions(), Choice.IMPLICIT);
        accountStorage = new Account(2, "sessions");
        accountMenuList = new String[accountStorage.size()];
        try {
            buildList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the pair, then refreshes the rows so the new entry appears at once.
     */
    public void addSession(String[] session) {
        accountStorage.add(session);
        refreshList();
    }

    /**
     * The timer is cancelled so no more tasks can be scheduled on this object; from then on
     * getInstance returns the newly built, empty list.
     */
    public void clearSessions() {
        accountStorage.clear();
        refreshList();
        timer.cancel();
        instance = null;
        instance = new SessionList();
    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        if (c == selectCommand) {
            // The index is captured when the row is picked; the task runs 10 ms later.
            timer.schedule(new SessionCallTask(getSelectedIndex()), 10);
        }
    }

    public static SessionList getInstance() {
        if (instance == null) {
            instance = new SessionList();
        }
        return instance;
    }

    /**
     * Заполняет таблицу из хранилища последних сессий
     * @throws Exception
     */
    private void buildList()throws Exception {
        this.setCommandListener(this);
        this.addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));

        // With an empty store, only a placeholder row is shown and no select command is set, so
        // the placeholder cannot start a call.
        if (accountMenuList.length > 0) {
            for (int index = 0; index < accountMenuList.length; index++) {
                String[] line = accountStorage.get(index);
                // For example, the entry {"111", "222"} becomes the row "222<-111".
                accountMenuList[index] = line[1] + "<-" + line[0];
                insert(index, accountMenuList[index], null);
            }
            this.setSelectCommand(selectCommand);
        } else {
            this.insert(0, UiStrings.getInstance().getNoData(), null);
        }
    }

    /**
     * Фоновая задача звонка по сохраненной сессии
     */
    private class SessionCallTask extends TimerTask {

        private int index;

        public SessionCallTask(int index) {
            this.index = index;
        }

        /**
         * The timer thread only starts the call thread; the outer catch shows the failure alert
         * only if starting it throws.
         */
        public void run() {
            try {
                (new Thread(new Runnable() {

                    public void run() {
                        String[] phoneLine = accountStorage.get(index); // Пара номеров, сохраненных как последняя сессия
                        // The normalized numbers are used for display and for the empty check.
                        String hostphone = Resolver.getInstance().normalize(phoneLine[0]);
                        String calledphone = Resolver.getInstance().normalize(phoneLine[1]);
                        AlertForm.getInstance().setMessage(UiStrings.getInstance().getWaitCall() + hostphone + " -> " + calledphone);
                        Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());

                        // A blank number replaces the waiting alert with an error, and no call is
                        // made.
                        if (hostphone.equals("") || hostphone.equals(" ") || hostphone.equals(null)
                                || calledphone.equals("") || calledphone.equals(" ") || calledphone.equals(null)) {
                            AlertForm.getInstance().setMessage(UiStrings.getInstance().getEmptyNumberError());
                            Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                        } else {
                            String result = null;
                            try {
                                // callNumbers gets the stored numbers as they are, not the
                                // normalized ones.
                                result = SmsClient.getInstance().callNumbers(new String[]{phoneLine[0], phoneLine[1]});
                                // An empty reply leaves the waiting alert on screen and adds
                                // nothing to the store.
                                if (!result.equals("")) {
                                    accountStorage.add(phoneLine);
                                    result = UiStrings.getInstance().getCallOrdered()
                                            + hostphone + " -> " + calledphone + ". \n" + result;
                                    AlertForm.getInstance().setMessage(result);
                                    Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                result = UiStrings.getInstance().getCallFailed();
                                AlertForm.getInstance().setMessage(result);
                                Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
                            }
                        }
                    }

                })).start();
            } catch (Exception ex) {
                AlertForm.getInstance().setMessage(UiStrings.getInstance().getCallFailed());
                Display.getDisplay(IPPhone.getInstance()).setCurrent(AlertForm.getInstance());
            }
        }
    }

    /**
     * Обновление таблицы последних сессий из хранилища
     */
    private void refreshList() {
        // Rows below the old count are replaced with set and later rows are inserted. For example,
        // going from 2 to 3 entries sets rows 0 and 1 and inserts row 2.
        int oldSize = accountMenuList.length;
        accountMenuList = new String[accountStorage.size()];

        // The select command is installed on the first move from no entries to some entries.
        if (oldSize == 0 && accountMenuList.length > 0) {
            this.setSelectCommand(selectCommand);
        }
        for (int index = 0; index < accountMenuList.length; index++) {
            String[] line = accountStorage.get(index);
            accountMenuList[index] = line[1] + "<-" + line[0];
            if (index < oldSize) {
                this.set(index, accountMenuList[index], null);
            } else if (oldSize == 0) {
                this.set(index, accountMenuList[index], null);
            } else {
                this.insert(index, accountMenuList[index], null);
            }
        }
    }
}
