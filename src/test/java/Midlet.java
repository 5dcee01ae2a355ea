import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the real MIDlet headless in MicroEmulator, once per JVM, and runs a test's
 * body inside it. The body runs on the test class's copy loaded by the MIDlet's own class loader,
 * so it sees the running game; it drives the game with the phone's keys.
 */
public final class Midlet {
    public interface Condition {
        boolean met();
    }

    private static final String DISPLAY = "midlet.display";
    private static MIDlet midlet;

    /**
     * Runs the named public method of the test, loaded through the MIDlet's class loader. The first
     * call in a JVM starts the MIDlet with an empty record store.
     */
    public static void inside(Object test, String method) throws Throwable {
        // Starts only once per JVM. Later tests share the running game, its statics and its
        // records.
        if (midlet == null) {
            // The record stores are files under this folder, so that they outlive a restart.
            File home = new File("target/home");
            // Emptying the folder gives the first start an empty record store. user.home must be
            // set before restart so the emulator writes there.
            delete(home);
            System.setProperty("user.home", home.getAbsolutePath());
            restart();
        }
        // Loading the test class again through the MIDlet's loader makes the body's game classes
        // the running ones. newInstance needs a public no-argument constructor.
        Class copy = midlet.getClass().getClassLoader().loadClass(test.getClass().getName());
        Method body = copy.getMethod(method);
        try {
            body.invoke(copy.newInstance());
        } catch (InvocationTargetException e) {
            // Unwraps the exception so the body's own assertion failure is reported.
            throw e.getCause();
        }
    }

    /** Starts the MIDlet anew, as the phone does on the next start: new classes, same records. */
    public static void restart() {
        // test-classes is on the app classpath so the MIDlet's loader can load the test classes
        // too.
        Headless.main(new String[] {"--rms", "file", "--appclasspath", new File("target/classes").getAbsolutePath(),
            "--appclasspath", new File("target/test-classes").getAbsolutePath(), "BChallenge"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The MIDlet's loader holds its own copy of the emulator's bridge, so the body reaches
        // the display through this one.
        System.getProperties().put(DISPLAY, MIDletBridge.getMIDletAccess(midlet).getDisplayAccess());
    }

    /** Waits until the emulator has ended the MIDlet: its context is gone. */
    public static void awaitEnd() {
        await("the MIDlet's end", 30000, new Condition() {
            public boolean met() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Presses and releases a key, then gives the game loop a few ticks. */
    public static void key(int code) {
        // Both press and release are sent, as a real key would.
        display("keyPressed", new Class[] {int.class}, new Object[] {new Integer(code)});
        display("keyReleased", new Class[] {int.class}, new Object[] {new Integer(code)});
        pause(200);
    }

    /** Chooses a command of the current displayable, as the phone's soft key does. */
    public static void command(Command command, Displayable displayable) {
        display("commandAction", new Class[] {Command.class, Displayable.class}, new Object[] {command, displayable});
        pause(200);
    }

    private static void display(String method, Class[] types, Object[] args) {
        Object display = System.getProperties().get(DISPLAY);
        try {
            // The type is resolved in the display's loader, because this loader's DisplayAccess is
            // a different class.
            Class type = Class.forName("org.microemu.DisplayAccess", false, display.getClass().getClassLoader());
            type.getMethod(method, types).invoke(display, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Moves down to the menu's entry and fires it. */
    public static void choose(Menu menu, int entry) {
        ready(menu);
        while (menu.selected != entry) {
            key(-2);
        }
        key(-5);
    }

    /** Waits until the menu is shown and its scroll-in, which ignores keys, has ended. */
    public static void ready(final Menu menu) {
        // content stays null until the scroll-in has ended.
        await("the menu's scroll-in", 3000, new Condition() {
            public boolean met() {
                return menu.content != null && GameCanvas2.canvas.currentScreen == menu;
            }
        });
    }

    public static void await(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a silent early wake.
            throw new AssertionError(e);
        }
    }
}
