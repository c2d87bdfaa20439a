/*
 * Opens the exit item from the main menu, backs out with the right soft key, then confirms and
 * polls until MicroEmulator's current MIDlet is no longer this game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** 退出游戏 asks, back keeps the game, confirm ends the MIDlet. */
public class ExitTest {

    @Test
    public void endsTheMidletAfterConfirmation() throws Exception {
        Phone phone = Phone.toMenu();
        phone.menu("退出游戏");
        assertEquals(7, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, phone.state());
        phone.press(Phone.FIRE);
        // The game is still current after this FIRE; the FIRE after it goes straight to the
        // display, skipping press's wait on the event thread, and the end is polled for instead.
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.FIRE);
        phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
