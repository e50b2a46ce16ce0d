/*
 * Base class for the UI tests. Before the first test it copies System.out into a buffer and starts
 * ApiServer on a free port as the HTTP proxy. It then launches the MIDlet headless on a daemon
 * thread and waits for SettingsList. The helpers act as the user by calling the screens' listeners
 * directly. waitFor polls, since the app does its work on its own threads.
 */
package midlet;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import api.ApiServer;
import app.SmsClient;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, in this JVM, against the API stand-in, and
 * drives its screens through their own commands. Each test class gets a fresh JVM, so a fresh
 * emulator, memory record stores and API accounts.
 */
public abstract class AppHarness {

    protected static ApiServer api;

    /** What the stand-ins printed: the SMS and orders that went out. */
    protected static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startApp() throws Exception {
        final PrintStream console = System.out;
        // Each byte goes to the console and to printed, under a lock because app threads write
        // while the test thread reads.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true, "UTF-8"));
        // Port 0 lets the server pick a free port, which the proxy settings then use.
        api = ApiServer.start(0);
        // With these proxy settings the app's HTTP requests, for any host, reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "midlet.IPPhone"});
            }
        });
        // Daemon, so the emulator thread does not keep the JVM running after the tests end.
        emulator.setDaemon(true);
        emulator.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // SettingsList is the screen the app shows first, so the app is ready once it
                // appears.
                return IPPhone.getInstance() != null && current() instanceof SettingsList;
            }
        });
    }

    protected static Displayable current() {
        return Display.getDisplay(IPPhone.getInstance()).getCurrent();
    }

    protected static void show(Displayable screen) {
        Display.getDisplay(IPPhone.getInstance()).setCurrent(screen);
        // setCurrent may take effect later, so this waits until a screen of the same class is
        // current.
        waitFor(current(screen.getClass()));
    }

    protected static void waitFor(Callable<Boolean> condition) {
        // Polls every 20 ms for up to 10 s. On timeout the failure names the current screen, plus
        // the alert text when it is AlertForm.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out; the screen is " + current() + (current() instanceof AlertForm ? ": " + alertText() : ""));
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Callable<Boolean> current(final Class type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current());
            }
        };
    }

    /** Waits for the shared alert to show text that contains the given part. */
    protected static String alertWith(final String part) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof AlertForm && alertText().indexOf(part) >= 0;
            }
        });
        try {
            // The worker shows the alert again right after it sets the text.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return alertText();
    }

    protected static String alertText() {
        return ((StringItem) AlertForm.getInstance().get(0)).getText();
    }

    /** Presses the command with this label, as the phone's soft key does. */
    protected static void press(Displayable screen, String label) throws Exception {
        // getCommands and selCommand are not public in the lcdui classes in use, so they are read
        // by reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = new Vector((Vector) getCommands.invoke(screen));
        if (screen instanceof List) {
            Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            // A List keeps its select command apart from the others, so it is added to be found by
            // label too.
            commands.addElement(select.get(screen));
        }
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            // The first command with this exact label wins; a null select command is skipped.
            if (command != null && command.getLabel().equals(label)) {
                ((CommandListener) screen).commandAction(command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Selects a row of an implicit list, as the select key does. */
    protected static void choose(List list, int row) throws Exception {
        Field select = List.class.getDeclaredField("selCommand");
        select.setAccessible(true);
        // The row is selected first, so getSelectedIndex in the listener returns it.
        list.setSelectedIndex(row, true);
        ((CommandListener) list).commandAction((Command) select.get(list), list);
    }

    /** Activates a form item's default command, as the select key does on a link. */
    protected static void activate(Item item) throws Exception {
        // The item's default command and its listener are private fields, read by reflection.
        Field command = Item.class.getDeclaredField("defaultCommand");
        Field listener = Item.class.getDeclaredField("commandListener");
        command.setAccessible(true);
        listener.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    protected static TextField field(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            // Returns the first TextField whose label matches exactly.
            if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    protected static void rows(List list, String[] expected) {
        assertTrue(list.size() >= expected.length);
        for (int i = 0; i < expected.length; i++) {
            org.junit.Assert.assertEquals(expected[i], list.getString(i));
        }
    }

    /** Lets the next request through SmsClient's 1.5 s limit. */
    protected static void allowRequest() {
        // Zero puts the last request far in the past, so the next one passes the limit.
        SmsClient.lastRequestTime = 0;
    }

    protected static String printed() throws Exception {
        synchronized (printed) {
            // Decoded as UTF-8 to match the PrintStream set up in startApp.
            return printed.toString("UTF-8");
        }
    }

    protected static void waitForPrinted(final String part) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return printed().indexOf(part) >= 0;
            }
        });
    }

    /** Creates an account through the settings chooser's first row, as a new user does. */
    protected static void signUp(String login, String password, String phone) throws Exception {
        // Row 0 of the chooser opens BalanceForm, and MainMenu appears once registration succeeds.
        show(SettingsList.getInstance());
        choose(SettingsList.getInstance(), 0);
        waitFor(current(BalanceForm.class));
        BalanceForm form = BalanceForm.getInstance();
        field(form, "логин").setString(login);
        field(form, "пароль").setString(password);
        field(form, "номер телефона").setString(phone);
        allowRequest();
        press(form, "Войти");
        waitFor(current(MainMenu.class));
    }

    protected static String balanceText() {
        // Item 0 of BalanceForm2 holds the balance and date text.
        return ((StringItem) BalanceForm2.getInstance().get(0)).getText();
    }
}
