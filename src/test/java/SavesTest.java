/*
 * Plays a paid session that changes the controls and small map settings, raises the unlocked plan
 * by finishing a stage, then restarts the MIDlet and checks that each change, the player name and
 * the new high score are read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Progress, controls, small map, name and high scores come back after a restart. */
public class SavesTest {

    @Test
    public void aRestartKeepsTheSaves() throws Exception {
        Phone phone = Phone.startPaid();
        phone.press(Phone.FIRE);
        phone.waitState(3);
        phone.menu("设置");
        // In the settings page FIRE flips the first entry, DOWN and FIRE flip the small map, and
        // SOFT_RIGHT leaves.
        phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT);
        phone.set("unlockedPlan", (byte) 2);
        phone.play(0, 2);
        phone.walk(2, 2, 5, 6, 6, 6, 6, 6);
        phone.waitState(6);
        phone.waitInput();
        phone.press(Phone.FIRE);
        phone.waitState(4);

        Phone again = Phone.restart().goToMenu();
        // Stored as 2 before the stage and read back as 3, so winning it saved one more plan.
        assertEquals(3, again.num("unlockedPlan"));
        assertFalse((Boolean) again.staticField("GameMain", "standardControls"));
        assertTrue((Boolean) again.staticField("Settings", "smallMap"));
        assertTrue((Boolean) again.staticField("Settings", "smallMapUnlocked"));
        assertEquals(phone.get("playerName"), again.get("playerName"));
        // The stage's record is stored in row 1, first slot, with the value 7.
        assertEquals(7, ((short[][]) again.get("scores"))[1][0]);
        assertEquals(phone.get("playerName"), ((String[][]) again.get("scoreNames"))[1][0]);
    }
}
