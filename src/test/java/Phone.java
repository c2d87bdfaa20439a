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
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), "Main" });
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
        return start(jadLines).goToMenu();
    }

    public Phone goToMenu() throws Exception {
        waitState(-1);
        press(SOFT_RIGHT);
        waitState(13);
        press(FIRE);
        if (sms()) {
            press(SOFT_RIGHT);
        }
        waitState(3);
        waitFor("the menu", () -> get("menuItems") != null);
        return this;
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
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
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
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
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
        onUi(() -> { }); // let the event that changed the state finish
    }

    /** Waits for the screen (its slide-in done) to take keys again. */
    public void waitInput() throws Exception {
        waitFor("keys taken", () -> (Boolean) get("inputEnabled"));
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

    /** From the main menu, moves the cursor to the item and confirms it. */
    public void menu(String item) throws Exception {
        waitFor("the menu", () -> state() == 3 && get("menuItems") != null);
        int target = java.util.Arrays.asList((String[]) get("menuItems")).indexOf(item);
        if (target < 0) {
            throw new AssertionError("no menu item " + item);
        }
        while (num("menuCursor") != target) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Presses the key once the finger of a list has stopped sliding (lists ignore keys until then). */
    public void pick(int key) throws Exception {
        onUi(() -> set("cursorAnimDone", false)); // the next frame sets it anew for the screen now shown
        waitFor("the finger", () -> (Boolean) get("cursorAnimDone"));
        press(key);
    }

    /** Loads a story stage (mode 0) or challenge level (mode 1) as the stage list does, and plays it from its start screen. */
    public void play(int mode, int level) throws Exception {
        waitInput();
        onUi(() -> {
            set("gameMode", (byte) mode);
            set("cursorPos", level);
            set("scrollPos", 0);
        });
        call(null, "selectLevel");
        waitState(4);
        toPlay();
    }

    /** From a stage's start screen, confirms every screen and message up to play (SMS pages answered with confirm). */
    public void toPlay() throws Exception {
        press(FIRE);
        waitFor("play", () -> {
            if (state() == 2 && subState() == 2 && !sms()) {
                return true;
            }
            if (sms() || state() == 4 || state() == 99 || state() == 102 || state() == 15
                    || (state() == 2 && subState() == 4 && num("stage.mode") == 28)) {
                press(sms() ? SOFT_LEFT : FIRE);
            }
            return false;
        });
    }

    public Object player() {
        return get("player");
    }

    /** Walks Mike by directions (1 gx-1, 5 gy-1, 2 gy+1, 6 gx+1; 0 the bomb key), each pressed and released, as GameMain hands keys to him. */
    public void walk(int... directions) {
        for (int direction : directions) {
            call(player(), "onKey", direction == 0 ? 48 : 0, direction);
            call(player(), "onKeyReleased", direction);
        }
    }

    /** Mike's cell, or any object's, as "gx,gy". */
    public static String cell(Object object) {
        return get(object, "gridX") + "," + get(object, "gridY");
    }

    public Object object(int id) {
        return call(get("gameState"), "getObject", (byte) id);
    }

    /** Starts the game, pays (see pay) at the sound prompt and opens SMS page 0 from the cover. */
    public static Phone startPaid() throws Exception {
        Phone phone = start();
        phone.waitState(-1);
        phone.press(SOFT_RIGHT);
        phone.pay();
        phone.press(FIRE);
        return phone;
    }

    /** Writes the purchase record XJOYS as the billing kit does after a paid SMS. */
    public void pay() {
        onUi(() -> {
            try {
                javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("XJOYS", true);
                byte[] record = { 0, 1, 0, 0, 0, 0 };
                store.addRecord(record, 0, record.length);
                store.closeRecordStore();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Restarts the MIDlet in the same phone, as MicroEmulator does on "restart"; the record stores stay. */
    public static Phone restart() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Field instance = field(Class.forName("org.microemu.app.Common"), "instance");
        Object common = instance.get(null);
        common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == before || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not restart");
            }
            Thread.sleep(20);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }
}
