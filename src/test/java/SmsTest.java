import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The SMS pages once the purchase record XJOYS exists (written by this test, as the billing kit would):
 * page 0 activates the game (the small map), page 2 skips the stage, page 1 opens the challenge levels
 * (the bonus stage without a step limit, the last level's picture show and its credits).
 */
public class SmsTest {

    @Test
    public void eachPageGrantsItsPurchaseOncePaid() throws Exception {
        Phone phone = Phone.startPaid();
        assertTrue(phone.sms());
        phone.press(Phone.FIRE);
        assertFalse(phone.sms());
        assertEquals(3, phone.state());
        assertEquals(1, ((Number) phone.staticField("Settings", "saveCount")).intValue());

        phone.menu("设置");
        phone.press(Phone.DOWN);
        assertEquals("the small map setting shows once activated", 1, phone.num("settingsCursor"));
        phone.press(Phone.FIRE);
        assertTrue((Boolean) phone.staticField("Settings", "smallMap"));
        phone.press(Phone.SOFT_RIGHT);

        phone.play(0, 2);
        Image screen = Image.createImage(240, 320);
        phone.call(null, "paint", screen.getGraphics());
        int[] pixel = new int[1];
        int left = 236 - 5 * 4;
        screen.getRGB(pixel, 0, 1, left + 1, 4 + 1, 1, 1);
        assertEquals("Mike on the small map", 0x3060ff, pixel[0] & 0xffffff);

        phone.press(35);
        phone.press(Phone.FIRE);
        assertFalse(phone.sms());
        assertEquals("skipped", 6, phone.state());
        assertFalse("a skip makes no record", (Boolean) phone.get("scoreInserted"));
        phone.waitInput();

        phone.play(1, 3);
        assertEquals(16, phone.num("nextDeathLevel"));
        assertEquals("the bonus stage's own map", "0,0", Phone.cell(phone.player()));
        phone.set("maxSteps", (short) 1);
        phone.walk(6, 6);
        assertEquals("no step limit on a bonus stage", 2, phone.state());
        assertEquals("2,0", Phone.cell(phone.player()));

        phone.onUi(() -> {
            phone.set("gameMode", (byte) 1);
            phone.set("cursorPos", 16);
        });
        phone.call(null, "selectLevel");
        phone.waitState(101);
        phone.waitState(6);
        phone.waitInput();
        phone.press(Phone.FIRE);
        phone.waitState(12);
    }
}
