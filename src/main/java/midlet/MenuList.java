/*
 * An implicit list of four choices (call, connect, last sessions, all). Picking one passes the
 * matching ModeForm mode constant to the ModeForm singleton and shows that form. The back command
 * returns to the main menu. The items are inserted at fixed positions 0 to 3, so the selected
 * index maps directly to an ITEM_ constant.
 */
package midlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.UiStrings;

/**
 * Список выбора режима для экрана ModeForm
 */
public class MenuList extends List implements CommandListener {

    /**
     * Installed as the list's select command, so picking an item delivers this exact object to
     * commandAction.
     */
    private final Command selectCommand = new Command(UiStrings.getInstance().getSelect(), Command.SCREEN, 1);

    /**
     * Positions of the items in the list; buildMenu inserts each label at its constant.
     */
    private final static int ITEM_CALL = 0;
    private final static int ITEM_CONNECT = 1;
    private final static int ITEM_SESSIONS = 2;
    private final static int ITEM_ALL = 3;

    /**
     * The labels are read from UiStrings once, when the class is initialized.
     */
    public final static String CALL_LABEL = UiStrings.getInstance().getCall();
    public final static String CONNECT_LABEL = UiStrings.getInstance().getConnect();
    public final static String SESSIONS_LABEL = UiStrings.getInstance().getLastSessions();
    public final static String ALL_LABEL = UiStrings.getInstance().getAll();

    private static MenuList instance = null;

    public MenuList() {
        super(UiStrings.getInstance().getClearHistory(), Choice.IMPLICIT);
        try {
            buildMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Управляет поведением списка в ответ на события
     */
    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(IPPhone.getInstance()).setCurrent(IPPhone.getInstance().mainMenu);
        }
        // Compared by identity, because only this object is installed as the select command.
        if (c == selectCommand) {
            // For example, index 2 sets MODE_SESSIONS; exactly one of the four branches can match.
            int selectedIndex = getSelectedIndex();
            if (selectedIndex == ITEM_CALL) {
                ModeForm.getInstance().setMode(ModeForm.MODE_CALL);
            }
            if (selectedIndex == ITEM_CONNECT) {
                ModeForm.getInstance().setMode(ModeForm.MODE_CONNECT);
            }
            if (selectedIndex == ITEM_SESSIONS) {
                ModeForm.getInstance().setMode(ModeForm.MODE_SESSIONS);
            }
            if (selectedIndex == ITEM_ALL) {
                ModeForm.getInstance().setMode(ModeForm.MODE_ALL);
            }
            // ModeForm is shown after setMode, so it opens in the chosen mode.
            Display.getDisplay(IPPhone.getInstance()).setCurrent(ModeForm.getInstance());
        }
    }

    public static MenuList getInstance() {
        if (instance == null) {
            instance = new MenuList();
        }
        return instance;
    }

    /**
     * Every item uses the same icon from Numbers; the insert order must follow the ITEM_
     * positions.
     */
    private void buildMenu() throws Exception {
        this.insert(ITEM_CALL, CALL_LABEL, Numbers.getInstance().getIcon());
        this.insert(ITEM_CONNECT, CONNECT_LABEL, Numbers.getInstance().getIcon());
        this.insert(ITEM_SESSIONS, SESSIONS_LABEL, Numbers.getInstance().getIcon());
        this.insert(ITEM_ALL, ALL_LABEL, Numbers.getInstance().getIcon());

        this.setSelectCommand(selectCommand);

        this.setCommandListener(this);
        this.addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
    }
}
