package midlet;

import javax.microedition.lcdui.Image;

/**
 * The list icons. No art ships with the application, so every icon is the same blank image.
 */
public class Icons {

    private static Icons instance = null;
    private Image blank;

    public Icons() {
        // Immutable from the start: lists refuse mutable images in set().
        blank = Image.createRGBImage(new int[16 * 16], 16, 16, true);
    }

    public static Icons getInstance() {
        if (instance == null) {
            instance = new Icons();
        }
        return instance;
    }

    public Image getDefaultIcon() {
        return blank;
    }

    public Image getIcon(int index) {
        return blank;
    }

    public Image getCallIcon() {
        return blank;
    }

    public Image getConnectIcon() {
        return blank;
    }

    public Image getSmsIcon() {
        return blank;
    }

    public Image getFavoritesIcon() {
        return blank;
    }

    public Image getSessionsIcon() {
        return blank;
    }

    public Image getBalanceIcon() {
        return blank;
    }

    public Image getSettingsIcon() {
        return blank;
    }
}
