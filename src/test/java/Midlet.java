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

    /** Runs the named public method of the test, loaded through the MIDlet's class loader. */
    public static void inside(Object test, String method) throws Throwable {
        if (midlet == null) {
            Headless.main(new String[] {"--appclasspath", new File("target/classes").getAbsolutePath(),
                "--appclasspath", new File("target/test-classes").getAbsolutePath(), "BChallenge"});
            midlet = MIDletBridge.getCurrentMIDlet();
            // The MIDlet's loader holds its own copy of the emulator's bridge, so the body reaches
            // the display through this one.
            System.getProperties().put(DISPLAY, MIDletBridge.getMIDletAccess(midlet).getDisplayAccess());
        }
        Class copy = midlet.getClass().getClassLoader().loadClass(test.getClass().getName());
        Method body = copy.getMethod(method);
        try {
            body.invoke(copy.newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Presses and releases a key, then gives the game loop a few ticks. */
    public static void key(int code) {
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
            Class type = Class.forName("org.microemu.DisplayAccess", false, display.getClass().getClassLoader());
            type.getMethod(method, types).invoke(display, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
            throw new AssertionError(e);
        }
    }
}
