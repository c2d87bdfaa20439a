/*
 * Collects MicroEmulator's message texts through a listener, then starts the game with an extra
 * JAD line giving the more-games URL. It checks that the menu uses the longer item list. On the
 * more-games screen it pages right three times, confirms on the last picture, and waits for the
 * URL to show up among the messages.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** With URL_ECAP_GMG set, More games pages through four pictures and the last one opens the URL. */
public class MoreGamesTest {

    @Test
    public void pagesThePicturesAndOpensTheUrl() throws Exception {
        List<String> messages = new Vector<>();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Phone phone = Phone.toMenu("URL_ECAP_GMG: http://localhost/more");
        assertArrayEquals((String[]) phone.staticField("Strings", "mainMenuWithMore"), (String[]) phone.get("menuItems"));
        phone.menu("更多游戏");
        assertEquals(4, phone.num("subScreen"));
        for (int picture = 1; picture <= 3; picture++) {
            phone.press(Phone.RIGHT);
            // Each RIGHT starts a slide, and the picture index is checked only once moreGameState
            // is back to 0, so the index reads 1, 2, then 3.
            phone.waitFor("the picture slid in", () -> phone.num("moreGameState") == 0);
            assertEquals(picture, phone.num("curMoreImg"));
        }
        phone.press(Phone.FIRE);
        phone.waitFor("the URL requested", () -> messages.toString().contains("http://localhost/more"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, phone.state());
    }
}
