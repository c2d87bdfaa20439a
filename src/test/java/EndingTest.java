import org.junit.Test;

/** The exit of stage 16 ends the story: the ending notice, the credits, the thanks, then the menu. */
public class EndingTest {

    @Test
    public void rollsTheCreditsAfterTheLastStage() throws Exception {
        Phone phone = Phone.toMenu();
        phone.play(0, 16);
        phone.walk(2, 2, 2, 2, 6, 6, 6, 6, 6);
        phone.waitFor("the credits", () -> {
            if (phone.state() == 100 || (phone.state() == 2 && phone.subState() == 4 && phone.num("stage.mode") == 28)) {
                phone.press(Phone.FIRE);
            }
            return phone.state() == 12;
        });
        phone.waitFor("the thanks", () -> (Boolean) phone.get("thanksDone"));
        phone.press(Phone.FIRE);
        phone.waitState(3);
    }
}
