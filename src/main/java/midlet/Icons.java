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

    public Image getIconCase() {
        return blank;
    }

    public Image getIconTry() {
        return blank;
    }

    public Image getIconByte() {
        return blank;
    }

    public Image getIconIf() {
        return blank;
    }

    public Image getIconDo() {
        return blank;
    }

    public Image getIconChar() {
        return blank;
    }

    public Image getIconNew() {
        return blank;
    }
}
