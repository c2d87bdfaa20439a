/*
 * Drives the game through Phone from the menu: plays challenge level 0 until the step limit loses
 * it, then picks level 3 with deathModePlan raised and checks that the unpaid SMS page keeps it
 * closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Challenge level 0 shows the step rule and counts steps down; later levels ask SMS page 1 (unpaid here). */
public class ChallengeTest {

    @Test
    public void countsStepsDownAndAsksForTheLockedLevels() throws Exception {
        Phone phone = Phone.toMenu();
        phone.menu("挑战模式");
        assertEquals(9, phone.state());
        assertEquals(1, phone.num("gameMode"));
        phone.pick(Phone.FIRE);
        phone.waitState(4);
        phone.press(Phone.FIRE);
        assertEquals("the step-limit rule", 102, phone.state());
        phone.toPlay();
        // The stage starts at 117 + 6 steps; a move down spends one.
        assertEquals(117 + 6, phone.num("maxSteps"));
        phone.press(Phone.DOWN);
        assertEquals(117 + 5, phone.num("maxSteps"));
        // One step left: the next move ends at 0 and state 5 follows.
        phone.set("maxSteps", (short) 1);
        phone.press(Phone.UP);
        phone.waitState(5);
        phone.waitInput();

        phone.press(Phone.SOFT_RIGHT);
        phone.waitState(3);
        phone.set("deathModePlan", (byte) 4);
        phone.menu("挑战模式");
        phone.pick(Phone.UP);
        phone.pick(Phone.FIRE);
        phone.waitState(4);
        assertEquals(3, phone.num("deathModeLevel"));
        phone.press(Phone.FIRE);
        assertTrue("SMS page 1", phone.sms());
        phone.press(Phone.SOFT_LEFT);
        assertTrue("unpaid: the page stays", phone.sms());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, phone.state());
        // Refused and backed out, nextDeathLevel stays 0 and play returns to state 4.
        assertEquals(0, phone.num("nextDeathLevel"));
    }
}
