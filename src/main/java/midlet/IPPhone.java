/*
 * MIDlet entry point. Construction shows a loading splash, builds the main menu and reads a stored
 * state flag from record 1 of the "midlet" store. startApp then runs StartTask on a new thread,
 * which shows SettingsList on the first start and the main menu after that. The static instance is
 * the object the screens pass to Display.getDisplay to switch screens.
 */
package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.RecordStore2;
import app.SmsClient;
import app.UiStrings;

public class IPPhone extends MIDlet {
    private MessageForm splash;
    public MainMenu mainMenu;
    private RecordStore2 storage;
    private static String lastState;
    /**
     * Set in the constructor and cleared by exit(), so getInstance returns null before
     * construction and after exit.
     */
    static IPPhone instance;

    public IPPhone() {
        instance = this;
        this.splash = new MessageForm(UiStrings.getInstance().getLoading());
        Display.getDisplay(this).setCurrent(this.splash);
        this.mainMenu = new MainMenu();
        this.storage = new RecordStore2("midlet", 1);
        lastState = this.storage.get(1);
    }

    public void destroyApp(boolean unconditional) {
    }

    public static IPPhone getInstance() {
        return instance;
    }

    public void pauseApp() {
    }

    public static void exit() {
        try {
            // Errors from closing the connection are ignored so that shutdown still runs.
            SmsClient.getInstance().connection.close();
        } catch (Exception e) {
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        new Thread(new StartTask()).start();
    }

    class StartTask
            implements Runnable {

        public void run() {
            try {
                // Any stored value other than "133" counts as a first start. Storing "133" makes
                // later starts skip the settings list.
                if (!lastState.equals("133")) {
                    lastState = "133";
                    storage.set(lastState, 1);
                    Display.getDisplay(instance).setCurrent(SettingsList.getInstance());
                } else {
                    Display.getDisplay(instance).setCurrent(instance.mainMenu);

                }
            } catch (Exception e) {
            }
        }


    }

}
