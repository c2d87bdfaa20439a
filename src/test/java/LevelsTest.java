/*
 * Plays every story stage through the stage-list helper by handing each route to Mike's key
 * handler, then writes the purchase record and plays the two bonus challenge levels the same way.
 * The shared win helper waits out bomb blasts between moves and confirms dialogue stops. It checks
 * whether a WIN or a NEXT came up, and for story-mode wins it checks that the step count stays
 * within the map's base score plus six.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every entry of the pak files loads through GameState and the Stage reader, and every stage is won along a route
 * (1 gx-1, 5 gy-1, 2 gy+1, 6 gx+1, 0 the bomb): story stages 0, 6, 11 and 16 go on through NEXT, missions through WIN,
 * each within its challenge limit. The two bonus stages are challenge levels 3 and 7 (paid for by this test).
 */
public class LevelsTest {

    /**
     * One route per stage index, 0 to 16; the loop below runs over this array's length, so a stage
     * with no row here is never played.
     */
    private static final int[][] ROUTES = {
        { 2, 2, 6, 6, 6, 6 },
        { 6, 0, 1, 0, 6, 6, 6, 6, 6, 6, 6 },
        { 2, 2, 5, 6, 6, 6, 6, 6 },
        { 6, 6, 6, 6, 6, 6 },
        { 6, 6, 0, 1, 0, 6, 6, 6, 6, 6, 6 },
        { 2, 5, 2, 5, 2, 2, 2, 6, 5, 6, 5, 6, 6, 6, 6 },
        { 2, 2, 2, 2, 6, 6, 6, 6, 6, 6 },
        { 6, 6, 6, 6, 6, 2, 2, 2 },
        { 2, 5, 2, 5, 6, 2, 6, 6, 2, 6, 6, 2, 6 },
        { 2, 5, 2, 5, 2, 5, 2, 2, 6, 6, 6, 2, 2, 2 },
        { 5, 0, 2, 0, 6, 0, 1, 0, 6, 6, 6, 6, 6, 6, 6, 6 },
        { 6, 6, 6, 6, 6, 6, 2, 2, 1, 1, 1, 1, 1, 1 },
        { 2, 2, 6, 5, 6, 6, 5, 2, 6, 6, 6, 6, 6, 5 },
        { 6, 6, 6, 6, 2, 2, 6, 6, 6 },
        { 2, 5, 2, 5, 2, 2, 6, 6, 5, 5, 6, 6, 2, 2, 6, 6, 6, 2 },
        { 6, 6, 6, 2, 2, 6, 6, 6, 2 },
        { 2, 2, 2, 2, 6, 6, 6, 6, 6 },
    };
    /**
     * Matched by index to challenge levels 3 and 7 in the second loop.
     */
    private static final int[][] BONUS_ROUTES = {
        { 6, 6, 2, 2, 6, 6, 6, 6 },
        { 2, 5, 2, 5, 6, 6, 2, 0, 5, 0, 6, 6, 6, 1, 1, 1, 2, 2, 6, 6, 6, 6, 6, 2 },
    };

    @Test
    public void everyStageLoadsAndCanBeWon() throws Exception {
        Phone phone = Phone.toMenu();
        for (int stage = 0; stage < ROUTES.length; stage++) {
            boolean story = stage == 0 || stage == 6 || stage == 11 || stage == 16;
            phone.play(0, stage);
            // Mike's image index must read 0 right after each stage loads; it is compared as a
            // string so any boxed number type passes.
            assertEquals("stage " + stage, "0", String.valueOf(Phone.get(phone.player(), "imageIndex")));
            win(phone, ROUTES[stage], story ? "NEXT" : "WIN");
        }
        // The record is written before the bonus loop, so both challenge levels are selected with
        // the purchase in place.
        phone.pay();
        for (int bonus = 0; bonus < BONUS_ROUTES.length; bonus++) {
            phone.play(1, bonus == 0 ? 3 : 7);
            win(phone, BONUS_ROUTES[bonus], "WIN");
        }
    }

    private static void win(Phone phone, int[] route, String end) throws Exception {
        // The bomb is looked up once per stage; when gameState holds none, no blast wait is made.
        Object bomb = phone.get("gameState.bomb");
        for (int direction : route) {
            if (bomb != null) {
                // Before each move, waits until the bomb's phase has left 2, the blast phase in
                // RulesTest.
                phone.waitFor("the blast over", () -> ((Number) Phone.get(bomb, "phase")).intValue() != 2);
            }
            phone.walk(direction);
        }
        // The wait's message names the current and death-mode levels, so a timeout shows which
        // stage stuck. Dialogue stops (state 2, subState 4, stage mode 28) are confirmed with FIRE
        // until state 6, subState 13, state 1 or state 100 comes up.
        phone.waitFor(end + " of stage " + phone.num("currentLevel") + "/" + phone.num("deathModeLevel"), () -> {
            if (phone.state() == 2 && phone.subState() == 4 && phone.num("stage.mode") == 28) {
                phone.press(Phone.FIRE);
            }
            return phone.state() == 6 || phone.subState() == 13 || phone.state() == 1 || phone.state() == 100;
        });
        // Only state 6 counts as WIN; any other ending counts as NEXT.
        assertEquals(end, phone.state() == 6 ? "WIN" : "NEXT");
        if (phone.num("gameMode") == 0 && end.equals("WIN")) {
            short[] baseScores = (short[]) phone.get("baseScores");
            // For example, a base score of 59 for the map allows at most 65 steps.
            assertTrue("within the challenge limit", phone.num("stepCount") <= baseScores[phone.num("mapIndex")] + 6);
        }
        // Also waits for the following screen to take keys, so the next stage starts from a ready
        // screen.
        phone.waitFor("the next screen", () -> phone.state() == 6 || phone.state() == 4 || phone.state() == 100);
        phone.waitInput();
    }
}
