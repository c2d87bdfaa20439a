/*
 * Raises unlockedPlan to 2 through Phone, opens the stage list and checks the cursor cannot pass
 * it, then plays stage 1 and sees one move count one step.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stage list stops at the unlocked stage, and the chosen stage loads and plays. */
public class ContinueTest {

    @Test
    public void playsAnUnlockedStageFromTheList() throws Exception {
        Phone phone = Phone.toMenu();
        phone.set("unlockedPlan", (byte) 2);
        phone.menu("继续游戏");
        assertEquals(9, phone.state());
        // The list opens on the unlocked stage.
        assertEquals(2, phone.num("cursorPos"));
        phone.pick(Phone.DOWN);
        assertEquals("the stages past the unlocked one are closed", 2, phone.num("cursorPos"));
        phone.pick(Phone.UP);
        phone.pick(Phone.FIRE);
        phone.waitState(4);
        assertEquals(1, phone.num("currentLevel"));
        phone.toPlay();
        // Loading a stage starts stepCount at 0.
        assertEquals(0, phone.num("stepCount"));
        phone.press(Phone.DOWN);
        assertEquals(1, phone.num("stepCount"));
    }
}
