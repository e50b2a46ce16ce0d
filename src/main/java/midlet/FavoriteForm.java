/*
 * Edits one quick-dial slot holding a name, a "from" number and a "to" number, kept in a
 * three-slot RecordStore2 named "setfavorite_" followed by the slot index. Construction loads the
 * stored values into the fields, falls back to MainForm's phone when the stored "from" number is
 * empty, and adds Back and Save commands. Save writes all three fields and asks History to select
 * this slot. Back asks History to save the slot only after setModified(true), and both commands
 * return to History.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.ModeCodec;
import app.RecordStore2;
import app.UiStrings;

/**
 * Экран номера, сохраненного в быстро-наборной ячейке
 */
public class FavoriteForm extends Form implements CommandListener {

    // индексы ячеек хранения переменных
    private static final int NAME_SLOT = 1;
    private static final int PHONE_SLOT = 2;
    private static final int TO_SLOT = 3;
    
    /**
     * One store per slot index; for example, index 4 uses the store "setfavorite_4".
     */
    private RecordStore2 storage;
    public TextField nameField;
    /**
     * Changed only through setModified; it decides whether Back calls History.saveFavorite.
     */
    private boolean modified;
    public TextField phoneField;
    public TextField toField;
    private int favoriteIndex;

    /**
     * The fields must exist before buildForm, because loadFavoriteIndex writes into them.
     */
    public FavoriteForm(int favoriteIndex) {
        super(UiStrings.getInstance().getFavoriteNumber());

        // The name allows 17 characters and each number allows 65.
        nameField = new TextField(UiStrings.getInstance().getName(), "", 17, TextField.ANY);
        phoneField = new TextField(UiStrings.getInstance().getCallFrom(), "", 65, TextField.PHONENUMBER);
        toField = new TextField(UiStrings.getInstance().getCallTo(), "", 65, TextField.PHONENUMBER);
        storage = new RecordStore2("setfavorite_" + favoriteIndex, 3);
        this.favoriteIndex = favoriteIndex;
        modified = false;

        try {
            buildForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Управляет поведением экрана сохраненного номера в ответ на события
     */
    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            if (modified) {
                History.getInstance().saveFavorite(favoriteIndex);
            }
            Display.getDisplay(IPPhone.getInstance()).setCurrent(History.getInstance());
        }
        if (c.getCommandType() == Command.SCREEN) {
            saveSettings();
            History.getInstance().selectFavorite(favoriteIndex);
            Display.getDisplay(IPPhone.getInstance()).setCurrent(History.getInstance());
        }
    }

    /**
     * Создает экран сохраненного номера
     * @throws java.lang.Exception
     */
    private void buildForm() throws Exception {
        // Loads the stored values into the fields before they are appended; a negative result is
        // reset to 0.
        int type = loadFavoriteIndex();

        if (type < 0) {
            type = 0;
        }
        this.setCommandListener(this);
        this.addCommand(new Command(UiStrings.getInstance().getBack(), Command.BACK, 1));
        this.addCommand(new Command(UiStrings.getInstance().getSave(), Command.SCREEN, 1));

        this.append(nameField);
        this.append(phoneField);
        this.append(toField);
    }

    /**
     * Загрузка ячейки из базы
     * @return int - значение, разобранное из первого символа поля телефона
     */
    private int loadFavoriteIndex() {
        // The name is read outside the try, so a failure here reaches the constructor's catch and
        // the rest of the form is not built.
        nameField.setString(storage.get(NAME_SLOT));
        try {
            String phone = storage.get(PHONE_SLOT);
            // A stored single space counts as empty and is not copied into the field.
            if (!phone.equals(" ") && !phone.equals(null)) {
                phoneField.setString(phone);
            }
            // When no "from" number is stored, the user's own phone from MainForm is used, which
            // creates the MainForm singleton if needed.
            if (phoneField.getString().equals("")) {
                String phoneLeft = MainForm.getInstance().getPhone();
                if (!phoneLeft.equals(" ") && !phoneLeft.equals(null)) {
                    phoneField.setString(phoneLeft);
                }
            }
            String phoneRight = storage.get(TO_SLOT);
            if (!phoneRight.equals(" ") && !phoneRight.equals(null)) {
                toField.setString(phoneRight);
            }
        } catch (Exception ex) {
            // After an error, the fields keep whatever values were set before it.
            System.out.println("Error in getAll()");
        }
        // The first character of phoneField's toString() is turned into a mode number by
        // ModeCodec.parseMode.
        String phone = phoneField.toString().substring(0, 1);
        int type = ModeCodec.getInstance().parseMode(phone);
        return type;
    }

    /**
     * Сохранение всех настроек в базу
     */
    private void saveSettings() {
        // The name is written outside the try; if writing a number fails, the message is printed
        // and the remaining slot is not written.
        storage.set(nameField.getString(), NAME_SLOT);
        try {
            storage.set(phoneField.getString(), PHONE_SLOT);
            storage.set(toField.getString(), TO_SLOT);
        } catch (Exception ex) {
            System.out.println("Error in saveAll");
        }
    }

    public void setModified(boolean b){
        modified = b;
    }

}
