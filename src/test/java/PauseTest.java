/*
 * Plays stage 2 of the story, pauses with the left soft key and resumes, then pauses again by
 * calling hideNotify. It then uses the pause list for help, restart and the main menu, which first
 * asks for confirmation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu in play (left soft key, or the game losing the screen). */
public class PauseTest {

    @Test
    public void pausesResumesShowsHelpAndRestarts() throws Exception {
        Phone phone = Phone.toMenu();
        phone.play(0, 2);
        // One step before pausing, so the restart check below can see the cell and step count go
        // back to the start.
        phone.press(Phone.DOWN);
        phone.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) phone.staticField("GameMain", "inMenu"));
        phone.pick(Phone.FIRE);
        assertFalse("返回游戏", (Boolean) phone.staticField("GameMain", "inMenu"));

        // hideNotify runs on the event thread through call, as when the game loses the screen.
        phone.call(null, "hideNotify");
        assertTrue("losing the screen pauses", (Boolean) phone.staticField("GameMain", "inMenu"));
        phone.pick(Phone.DOWN);
        phone.pick(Phone.DOWN);
        phone.pick(Phone.FIRE);
        assertEquals("帮助", 8, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        // The picks that follow act on the pause list again, UP from help landing on restart.
        assertEquals(2, phone.state());

        phone.pick(Phone.UP);
        phone.pick(Phone.FIRE);
        phone.waitState(4);
        assertEquals("重新开始 reloads the stage", 2, phone.num("currentLevel"));
        phone.toPlay();
        assertEquals("0,0", Phone.cell(phone.player()));
        assertEquals(0, phone.num("stepCount"));

        // Pauses anew after the restart; two UPs reach the main-menu item.
        phone.press(Phone.SOFT_LEFT);
        phone.pick(Phone.UP);
        phone.pick(Phone.UP);
        phone.pick(Phone.FIRE);
        assertEquals("主菜单 asks first", 7, phone.state());
        phone.press(Phone.FIRE);
        phone.waitState(3);
    }
}
