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

    private final Command selectCommand = new Command(UiStrings.getInstance().getSelect(), Command.SCREEN, 1);

    /**
     * Positions used in buildMenu. Each one maps one-to-one to ModeForm modes 0 to 3, so
     * reordering rows changes which mode a row opens.
     */
    private final static int ITEM_INDEX_0 = 0;
    private final static int ITEM_INDEX_1 = 1;
    private final static int ITEM_INDEX_2 = 2;
    private final static int ITEM_INDEX_3 = 3;

    /**
     * Read from UiStrings once, when the class is loaded.
     */
    public final static String ITEM_LABEL_0 = UiStrings.getInstance().getCall();
    public final static String ITEM_LABEL_1 = UiStrings.getInstance().getConnect();
    public final static String ITEM_LABEL_2 = UiStrings.getInstance().getLastSessions();
    public final static String ITEM_LABEL_3 = UiStrings.getInstance().getAll();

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
        if (c == selectCommand) {
            // The list has exactly four rows, so one of the four checks always matches before
            // ModeForm is shown.
            int selectedIndex = getSelectedIndex();
            if (selectedIndex == ITEM_INDEX_0) {
                ModeForm.getInstance().setMode(ModeForm.MODE_CALL);
            }
            if (selectedIndex == ITEM_INDEX_1) {
                ModeForm.getInstance().setMode(ModeForm.MODE_CONNECT);
            }
            if (selectedIndex == ITEM_INDEX_2) {
                ModeForm.getInstance().setMode(ModeForm.MODE_SESSIONS);
            }
            if (selectedIndex == ITEM_INDEX_3) {
                ModeForm.getInstance().setMode(ModeForm.MODE_ALL);
            }
            Display.getDisplay(IPPhone.getInstance()).setCurrent(ModeForm.getInstance());
        }
    }

    public static MenuList getInstance() {
        if (instance == null) {
            instance = new MenuList();
        }
        return instance;
    }

    private void buildMenu() throws Exception {
        this.insert(ITEM_INDEX_0, ITEM_LABEL_0, Numbers.getInstance().getIcon());
        this.insert(ITEM_INDEX_1, ITEM_LABEL_1, Numbers.getInstance().getIcon());
        this.insert(ITEM_INDEX_2, ITEM_LABEL_2, Numbers.getInstance().getIcon());
        this.insert(ITEM_INDEX_3, ITEM_LABEL_3, Numbers.getInstance().getIcon());

        // Makes the select key deliver selectCommand. commandAction matches it by identity, not by
        // type.
        this.setSelectCommand(selectCommand);

        this.setCommandListener(this);
        this.addCommand(new Command(UiStrings.getInstance().getMainMenu(), Command.BACK, 1));
    }
}
