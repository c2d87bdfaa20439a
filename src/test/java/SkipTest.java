import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** # asks SMS page 2 to skip the stage (unpaid here); the corner code 9-7-3-1 twice wins it without a record. */
public class SkipTest {

    @Test
    public void skipsOnlyByTheCornerCode() throws Exception {
        Phone phone = Phone.toMenu();
        phone.play(0, 2);
        phone.press(35);
        assertTrue(phone.sms());
        phone.press(Phone.SOFT_LEFT);
        assertTrue("unpaid: the page stays", phone.sms());
        phone.press(Phone.SOFT_RIGHT);
        assertFalse(phone.sms());
        assertEquals(2, phone.state());
        assertEquals(2, phone.subState());

        phone.press(57, 55, 51, 49, 57, 55, 51);
        assertEquals(2, phone.state());
        phone.press(49);
        assertEquals(6, phone.state());
        assertFalse((Boolean) phone.get("scoreInserted"));
    }
}
