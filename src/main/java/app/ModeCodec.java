package app;

/**
 * Reads and writes the choice indices that the settings keep as text in their record stores.
 */
public class ModeCodec {

    private static ModeCodec instance = null;

    public static ModeCodec getInstance() {
        if (instance == null) {
            instance = new ModeCodec();
        }
        return instance;
    }

    /**
     * The number the text holds, or -1 when it holds none.
     */
    public int parseMode(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }

    public String formatMode(int mode) {
        return String.valueOf(mode);
    }
}
