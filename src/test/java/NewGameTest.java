/*
 * Sets a nonzero unlockedPlan, starts a new game and checks that the confirmation wipes it. It
 * enters a name with keys, then plays stage 0 through its story notice and checks its fresh step
 * and life counts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A new game wipes the progress, takes a 3-letter name and plays stage 0 from its notice and opening script. */
public class NewGameTest {

    @Test
    public void namesThePlayerAndPlaysStageZero() throws Exception {
        Phone phone = Phone.toMenu();
        phone.set("unlockedPlan", (byte) 5);
        phone.menu("新游戏");
        assertEquals(7, phone.state());
        phone.press(Phone.FIRE);
        assertEquals(8, phone.state());
        assertEquals(0, phone.num("unlockedPlan"));

        // This key sequence leaves the name "BC " with a space as its third letter; the start
        // screen (state 4) follows.
        phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.SOFT_LEFT);
        phone.waitState(4);
        assertEquals("BC ", phone.get("playerName"));
        assertEquals(0, phone.num("currentLevel"));

        phone.press(Phone.FIRE);
        assertEquals("stage 0 first shows the story notice", 99, phone.state());
        phone.toPlay();
        assertEquals(-1, phone.num("stepCount"));
        assertEquals(3, phone.num("player.lives"));
    }
}
