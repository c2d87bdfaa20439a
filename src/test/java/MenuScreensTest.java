/*
 * Opens each main-menu screen on one phone started once, checks what it shows through reflected
 * fields, and leaves it with the right soft key. Each test ends back at the menu (state 3),
 * because the next test's menu call waits for it and JUnit fixes no order among them. Settings
 * changed here are static game fields, so they carry over between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens of the main menu, each returning to it. */
public class MenuScreensTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMenu();
    }

    @Test
    public void highScoresListTheMissionsAndShowATopThree() throws Exception {
        phone.menu("高分榜");
        assertEquals(5, phone.num("subScreen"));
        // pick waits for the list's finger to stop before each key; DOWN moves to the second entry
        // and FIRE opens its scores, so scoreMode and scoreCursor both become 1.
        phone.pick(Phone.DOWN);
        phone.pick(Phone.FIRE);
        assertEquals(1, phone.num("scoreMode"));
        assertEquals(1, phone.num("scoreCursor"));
        // Row 1 of scores and scoreNames is read, matching scoreMode 1.
        assertEquals(Arrays.asList((short) 59, (short) 74, (short) 89), Arrays.asList(((short[][]) phone.get("scores"))[1][0], ((short[][]) phone.get("scores"))[1][1], ((short[][]) phone.get("scores"))[1][2]));
        assertEquals(Arrays.asList("AAA", "BBB", "CCC"), Arrays.asList(((String[][]) phone.get("scoreNames"))[1]));
        // The first right soft key only leaves the score list (scoreMode back to 0); a second one,
        // sent through pick, leaves the screen.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, phone.num("scoreMode"));
        phone.pick(Phone.SOFT_RIGHT);
        assertEquals(3, phone.state());
    }

    @Test
    public void helpPagesThroughItsText() throws Exception {
        phone.menu("帮助");
        assertEquals(1, phone.num("subScreen"));
        assertTrue(phone.num("helpText.pageCount") > 1);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.num("helpText.currentPage"));
        phone.press(Phone.UP);
        assertEquals(0, phone.num("helpText.currentPage"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, phone.state());
    }

    @Test
    public void settingsSwitchControlsAndSoundButHideTheSmallMapUnactivated() throws Exception {
        // muted is read before the screen opens, so the toggle is checked against its starting
        // value whichever way it began.
        boolean muted = (Boolean) phone.staticField("SoundManager", "muted");
        phone.menu("设置");
        assertEquals(2, phone.num("subScreen"));
        // FIRE on row 0 flips standardControls to false; it is flipped back to true further down,
        // leaving the shared phone with standard controls.
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.staticField("GameMain", "standardControls"));
        // In an unactivated game, one DOWN goes from row 0 straight to row 2, past the small-map
        // row.
        phone.press(Phone.DOWN);
        assertEquals("the small map is skipped", 2, phone.num("settingsCursor"));
        phone.press(Phone.FIRE);
        assertEquals(!muted, phone.staticField("SoundManager", "muted"));
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertTrue((Boolean) phone.staticField("GameMain", "standardControls"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, phone.state());
    }

    @Test
    public void aboutShowsTheJadVersion() throws Exception {
        phone.menu("关于");
        assertEquals(3, phone.num("subScreen"));
        // The version is looked for among the lines the about screen keeps in helpText.
        assertTrue(Arrays.asList((String[]) phone.get("helpText.lines")).contains("1.0.0"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, phone.state());
    }
}
