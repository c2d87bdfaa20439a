/*
 * Walks a first start from the logos to the main menu. It checks that accepting sound leaves it
 * unmuted and that declining the unpaid activation page saves nothing and hides the small map
 * setting. It then checks the menu's items and the cursor's wrapping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts, goes through logos, loading, the sound prompt, the cover and SMS page 0 to the menu. */
public class StartTest {

    @Test
    public void startsThroughTheCoverToTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        phone.waitState(0);
        phone.waitState(1);
        phone.waitState(-1);
        // FIRE at the sound prompt keeps sound on, as the muted check below shows.
        phone.press(Phone.FIRE);
        assertEquals(13, phone.state());
        assertFalse((Boolean) phone.staticField("SoundManager", "muted"));

        phone.press(Phone.FIRE);
        assertTrue("the first start offers the activation page", phone.sms());
        phone.press(Phone.SOFT_LEFT);
        assertTrue("unpaid: the page stays", phone.sms());
        // A saveCount of 0 shows the refused purchase wrote no save.
        assertEquals(0, ((Number) phone.staticField("Settings", "saveCount")).intValue());
        phone.press(Phone.SOFT_RIGHT);
        assertFalse(phone.sms());
        assertEquals(3, phone.state());
        assertFalse("not activated: no small map setting", (Boolean) phone.staticField("Settings", "smallMapUnlocked"));

        String[] items = (String[]) phone.staticField("Strings", "mainMenuItems");
        // menuItems stays null until the menu is first drawn, so this waits before comparing.
        phone.waitFor("the menu drawn", () -> phone.get("menuItems") != null);
        assertArrayEquals(items, (String[]) phone.get("menuItems"));
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, phone.num("menuCursor"));
        // From index 2, two LEFTs reach 0 and the third wraps to the last item.
        phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(items.length - 1, phone.num("menuCursor"));
    }
}
