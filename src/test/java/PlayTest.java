import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A mission played with the keys to its exit wins with a new record and goes on; a loss offers restart or the menu. */
public class PlayTest {

    @Test
    public void winsAMissionAndGoesOnToTheNext() throws Exception {
        Phone phone = Phone.toMenu();
        phone.set("unlockedPlan", (byte) 2);
        phone.play(0, 2);
        // gy+1 gy+1 (the key) gy-1 gx+1 gx+1 (opens the door) gx+1 gx+1 gx+1 (the exit)
        phone.press(Phone.LEFT, Phone.LEFT, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        phone.waitState(6);
        assertEquals(7, phone.num("stepCount"));
        assertTrue("fewer steps than the best make a new record", (Boolean) phone.get("scoreInserted"));
        short[][] scores = (short[][]) phone.get("scores");
        assertEquals(7, scores[1][0]);
        assertEquals(59, scores[1][1]);
        assertEquals(phone.get("playerName"), ((String[][]) phone.get("scoreNames"))[1][0]);

        phone.waitInput();
        phone.press(Phone.FIRE);
        phone.waitState(4);
        assertEquals(3, phone.num("currentLevel"));
        assertEquals(3, phone.num("unlockedPlan"));
    }

    @Test
    public void aLossOffersRestartOrTheMenu() throws Exception {
        Phone phone = Phone.toMenu();
        phone.play(0, 2);
        phone.call(null, "onLose");
        assertEquals(5, phone.state());
        phone.waitInput();
        phone.press(Phone.FIRE);
        phone.waitState(4);
        assertEquals(2, phone.num("currentLevel"));
        phone.toPlay();
        phone.call(null, "onLose");
        phone.waitInput();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitState(3);
    }
}
