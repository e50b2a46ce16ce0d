package midlet;

import javax.microedition.lcdui.Image;

/**
 * Icons of the conference and clear-history rows; they are the blank icon of Icons.
 */
public class Numbers {

    private static Numbers instance = null;

    public static Numbers getInstance() {
        if (instance == null) {
            instance = new Numbers();
        }
        return instance;
    }

    public Image getConferenceIcon() {
        return Icons.getInstance().getDefaultIcon();
    }

    public Image getClearHistoryIcon() {
        return Icons.getInstance().getDefaultIcon();
    }

    public Image getIcon() {
        return Icons.getInstance().getDefaultIcon();
    }
}
