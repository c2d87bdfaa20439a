import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game running in MicroEmulator's Headless phone (in-memory record stores), reached by reflection
 * through the class loader that loaded Main. Keys go through the phone's event queue.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public final MIDlet midlet;
    public final Object game;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.game = Display.getDisplay(midlet).getCurrent();
    }

    /** Starts the MIDlet with the built JAD's properties plus the given lines. */
    public static Phone start(String... jadLines) throws Exception {
        File jad = File.createTempFile("tegong", ".jad");
        jad.deleteOnExit();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8")) {
            out.write(new String(Files.readAllBytes(Paths.get(System.getProperty("jad", "target/tegong.jad"))), "UTF-8"));
            for (String line : jadLines) {
                out.write(line + "\n");
            }
        }
        Headless.main(new String[] { "--propertiesjad", jad.getPath(), "Main" });
        long end = System.currentTimeMillis() + 20000;
        while (!(MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main")
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game and goes as a new player does through logos, loading, sound (off), cover and SMS page 0 to the menu. */
    public static Phone toMenu(String... jadLines) throws Exception {
        Phone phone = start(jadLines);
        phone.waitState(-1);
        phone.press(SOFT_RIGHT);
        phone.waitState(13);
        phone.press(FIRE);
        phone.waitFor("SMS page 0", () -> phone.sms());
        phone.press(SOFT_RIGHT);
        phone.waitState(3);
        return phone;
    }

    /** Presses and releases each key, then waits until the phone has handled them. */
    public void press(int... keys) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
        }
        onUi(() -> { });
    }

    /** Runs the action on the phone's event thread, where keys and painting are handled. */
    public void onUi(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the phone's event thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what + " (state " + state() + ", subState " + staticField("GameMain", "subState") + ")");
            }
            Thread.sleep(20);
        }
    }

    public void waitState(int state) throws Exception {
        waitFor("state " + state, () -> state() == state);
    }

    public int state() {
        return ((Number) staticField("GameMain", "state")).intValue();
    }

    public int subState() {
        return ((Number) staticField("GameMain", "subState")).intValue();
    }

    public boolean sms() {
        return (Boolean) staticField("Main", "showSms");
    }

    public Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Object staticField(String type, String name) {
        return get(type(type), null, name);
    }

    public void setStatic(String type, String name, Object value) {
        set(type(type), null, name, value);
    }

    /** A field of GameMain, or a dotted path from it such as "gameState.offsetX". */
    public Object get(String path) {
        Object target = game;
        for (String name : path.split("\\.")) {
            target = get(target.getClass(), target, name);
        }
        return target;
    }

    public int num(String path) {
        return ((Number) get(path)).intValue();
    }

    public static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    public static void set(Object target, String name, Object value) {
        set(target.getClass(), target, name, value);
    }

    public void set(String name, Object value) {
        set(game, name, value);
    }

    private static Object get(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            field(type, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    /** Calls a method of the target (GameMain when null) by name on the phone's event thread. */
    public Object call(Object target, String name, Object... args) {
        Object on = target == null ? game : target;
        Object[] result = new Object[1];
        onUi(() -> {
            for (Class<?> c = on.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        try {
                            m.setAccessible(true);
                            result[0] = m.invoke(on, args);
                            return;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            throw new AssertionError("no method " + name);
        });
        return result[0];
    }
}
