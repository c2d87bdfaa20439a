/*
 * Checks the rules of play on one shared phone. Each test loads a stage through the stage-list
 * helper and moves Mike either with real key presses, which go through the control mapping, or
 * through walk, which calls his key handler directly. Game objects are read by id through
 * gameState, and cells, counters, hidden flags and the game state are checked after each move. The
 * script test builds vectors of (op, argument, text) entries and passes them to setupStage to run
 * single ops. Every test starts with play, and the first test sets the static control scheme back
 * before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play on the stages' own maps: moves and both control schemes, guards, lives, keys and doors,
 * the bomb, the challenge step limit and each script op. Directions: 1 gx-1, 5 gy-1, 2 gy+1, 6 gx+1.
 */
public class RulesTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMenu();
    }

    /**
     * An object is gone (a taken key, an opened door, a dead guard) once its hidden flag is set;
     * it is looked up again on each call.
     */
    private static boolean hidden(int id) {
        return (Boolean) Phone.get(phone.object(id), "hidden");
    }

    @Test
    public void walkingIsBlockedByWallsAndFollowsTheControlScheme() throws Exception {
        phone.play(0, 3); // Mike (0,1), walls above and below him
        // UP from (0,1) would leave the map and RIGHT runs into a wall; neither counts as a step,
        // so stepCount stays 0.
        phone.press(Phone.UP);
        assertEquals("off the map", "0,1", Phone.cell(phone.player()));
        phone.press(Phone.RIGHT);
        assertEquals("into a wall", "0,1", Phone.cell(phone.player()));
        assertEquals(0, phone.num("stepCount"));
        phone.press(Phone.DOWN);
        assertEquals("scheme 1: down is down-right", "1,1", Phone.cell(phone.player()));
        // standardControls is static and outlives this stage, so it is set back to true before the
        // test ends.
        phone.setStatic("GameMain", "standardControls", false);
        phone.press(Phone.DOWN);
        assertEquals("scheme 2: down is down-left, a wall", "1,1", Phone.cell(phone.player()));
        phone.press(Phone.RIGHT);
        assertEquals("scheme 2: right is down-right", "2,1", Phone.cell(phone.player()));
        phone.press(Phone.LEFT);
        assertEquals("scheme 2: left is up-left", "1,1", Phone.cell(phone.player()));
        // Three steps: DOWN under scheme 1, then RIGHT and LEFT under scheme 2; the blocked DOWN
        // adds none.
        assertEquals(3, phone.num("stepCount"));
        phone.setStatic("GameMain", "standardControls", true);

        phone.play(0, 11); // a long corridor
        javax.microedition.midlet.MIDlet midlet = phone.midlet;
        // The key is pressed without a release, straight on the display, to test walking while it
        // is held; press would release it at once.
        org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(Phone.DOWN);
        phone.waitFor("walking while held", () -> phone.num("player.gridX") >= 3);
        org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(Phone.DOWN);
        // The empty run lets the release be handled before the column is sampled; the half-second
        // sleep gives any further steps time to show.
        phone.onUi(() -> { });
        int stopped = phone.num("player.gridX");
        Thread.sleep(500);
        assertEquals("released, he stops", stopped, phone.num("player.gridX"));
    }

    @Test
    public void guardsTurnAtWallsAndCatchMike() throws Exception {
        phone.play(0, 3); // guard 1 at (2,1) heading gy+1
        // Object id 1 moves along with Mike: after one walk it goes from (2,1) to (2,2).
        Object guard = phone.object(1);
        phone.walk(6);
        assertEquals("2,2", Phone.cell(guard));
        phone.walk(6);
        assertEquals("blocked, it turns back", "2,2", Phone.cell(guard));
        // param 5 is the gy-1 code, so the blocked guard now heads back the way it came.
        assertEquals(5, ((Number) Phone.get(guard, "param")).intValue());
        phone.walk(2);
        assertEquals("caught: back to the start", "0,1", Phone.cell(phone.player()));
        assertEquals(2, phone.num("player.lives"));
        assertEquals(2, phone.state());

        // Lives are set to 1 on the event thread, so the next catch ends the stage with state 5.
        phone.onUi(() -> Phone.set(phone.player(), "lives", 1));
        phone.walk(6, 6, 6);
        assertEquals(5, phone.state());
    }

    @Test
    public void aKeyOpensTheDoor() throws Exception {
        phone.play(0, 2); // key (0,2), door (2,1)
        // From (0,0), 2 and 6 reach (1,1), and the second 6 is stopped by the door at (2,1).
        phone.walk(2, 6, 6);
        assertEquals("the door blocks", "1,1", Phone.cell(phone.player()));
        assertFalse(hidden(2));
        phone.walk(1, 2);
        assertEquals(1, phone.num("player.keys"));
        assertTrue("the key is taken", hidden(1));
        phone.walk(5, 6, 6);
        assertTrue("the door opens", hidden(2));
        assertEquals(0, phone.num("player.keys"));
        assertEquals("1,1", Phone.cell(phone.player()));
        // Six steps count (2, 6, 1, 2, 5, 6); the blocked move adds none, and neither does the
        // move that opens the door, which leaves Mike at (1,1) and uses up the key.
        assertEquals(6, phone.num("stepCount"));
        phone.walk(6);
        assertEquals("2,1", Phone.cell(phone.player()));
    }

    @Test
    public void theBombIsPlacedPickedUpAndSetOff() throws Exception {
        phone.play(0, 1); // one bomb; guard 1 walks gx-1 towards Mike
        Object bomb = phone.get("gameState.bomb");
        assertEquals(1, phone.num("player.itemCount"));
        Object sprite = Phone.get(bomb, "sprite");
        short[] rects = (short[]) Phone.get(Phone.get(sprite, "frameSet"), "rects"); // c4.dat: t0, t1, then blast frames b0..b3
        short[] bounds = (short[]) Phone.get(sprite, "bounds");
        // rects holds four shorts per frame, so frame 2 (b0) starts at index 8 and frame 5 (b3) at
        // 20; the expected width runs from b0's first value to b3's first plus third value.
        assertEquals("the blast's left edge", rects[2 * 4], bounds[3]);
        assertEquals("the blast's width", rects[5 * 4] + rects[5 * 4 + 2] - rects[2 * 4], bounds[4]);
        // Code 0 passes 48 to onKey; the first press places the bomb at (1,1) (phase 1) and takes
        // it from Mike's items, and the next press on the same cell picks it up.
        phone.walk(6, 0);
        assertEquals("placed", 1, ((Number) Phone.get(bomb, "phase")).intValue());
        assertEquals(0, phone.num("player.itemCount"));
        phone.walk(0);
        assertTrue("picked up", (Boolean) Phone.get(bomb, "arrived"));
        assertEquals(1, phone.num("player.itemCount"));
        // The bomb goes down again at (1,1) and Mike steps back to (0,1); the guard walking gx-1
        // now stands at (2,1), next to the bomb.
        phone.walk(0, 1);
        assertEquals("2,1", Phone.cell(phone.object(1)));
        phone.walk(6);
        assertEquals("the placed bomb blocks", "0,1", Phone.cell(phone.player()));
        // Standing away from the bomb, the same key sets it off instead of picking it up.
        phone.walk(0);
        assertEquals("the blast", 2, ((Number) Phone.get(bomb, "phase")).intValue());
        assertTrue("the guard next to it dies", hidden(1));
        // Once the blast ends the phase returns to 0, and a further bomb key leaves arrived true
        // with no bomb placed.
        phone.waitFor("the blast over", () -> ((Number) Phone.get(bomb, "phase")).intValue() == 0);
        phone.walk(0);
        assertTrue("no bomb left", (Boolean) Phone.get(bomb, "arrived"));

        phone.play(0, 1);
        phone.walk(0, 6, 0);
        // Second run: placed at (0,1), then Mike moves to (1,1) and sets it off while the guard
        // stands at (3,1), three cells from the bomb.
        assertEquals("3,1", Phone.cell(phone.object(1)));
        assertFalse("a guard three cells away lives", hidden(1));
    }

    @Test
    public void runningOutOfStepsLosesAChallengeLevel() throws Exception {
        phone.play(1, 0);
        // With a limit of 2, the first step keeps play going (state 2) and the second ends the
        // level in loss (state 5).
        phone.set("maxSteps", (short) 2);
        phone.walk(2);
        assertEquals(2, phone.state());
        phone.walk(5);
        assertEquals(5, phone.state());
    }

    /**
     * Packs the arguments three at a time into (op, argument, text) entries, op and argument as
     * bytes; an argument count that isn't a multiple of three makes the last read run past the
     * end.
     */
    private static Vector<Object[]> script(Object... commands) {
        Vector<Object[]> script = new Vector<>();
        for (int i = 0; i < commands.length; i += 3) {
            script.addElement(new Object[] { ((Number) commands[i]).byteValue(), ((Number) commands[i + 1]).byteValue(), commands[i + 2] });
        }
        return script;
    }

    @Test
    public void scriptOpsReachTheGame() throws Exception {
        phone.play(0, 2);
        // Four entries run in order, and each text names the op the later assertions check for;
        // the first stops the script in subState 4 with stage mode 28 until FIRE.
        phone.call(null, "setupStage", script(0, 21, "SAY", 6, 0, "TIP", 5, 0, "NOTE", 1, 0, ""));
        assertEquals("SAY waits", 28, phone.num("stage.mode"));
        assertEquals(4, phone.subState());
        phone.press(Phone.FIRE);
        assertTrue("TIP runs on", (Boolean) phone.get("tipVisible"));
        assertEquals("NOTE", 15, phone.state());
        assertEquals("NOTE", phone.get("closeText"));
        // Lives drop to 1 before PLAY, so reading 3 afterwards shows Mike was made anew.
        phone.onUi(() -> Phone.set(phone.player(), "lives", 1));
        phone.press(Phone.FIRE);
        phone.waitFor("PLAY", () -> phone.state() == 2 && phone.subState() == 2);
        assertEquals("PLAY makes Mike anew", 3, phone.num("player.lives"));

        // A script with one entry and nothing after it runs out and returns to subState 2.
        phone.call(null, "setupStage", script(6, 0, "TIP"));
        assertEquals("a script that runs out hands back to play", 2, phone.subState());
        phone.call(null, "setupStage", script(3, 0, ""));
        assertEquals("LOSE", 5, phone.state());

        // The stage is reloaded before each of these single-op scripts, because the previous op
        // ended play.
        phone.play(0, 2);
        phone.call(null, "setupStage", script(2, 0, ""));
        assertEquals("WIN", 6, phone.state());
        phone.waitInput();

        phone.play(0, 2);
        phone.call(null, "setupStage", script(4, 0, ""));
        assertEquals("NEXT", 13, phone.subState());
        // NEXT shows subState 13 first and then the start screen of stage 3.
        phone.waitState(4);
        assertEquals(3, phone.num("currentLevel"));
    }

    @Test
    public void ellenAndDrJinSpeakWhenReached() throws Exception {
        phone.play(0, 7); // Ellen at (1,3)
        // The last move towards Ellen at (1,3) leaves Mike at (1,2) and opens her dialogue in
        // subState 4.
        phone.walk(2, 2, 6, 2);
        assertEquals(4, phone.subState());
        assertEquals("1,2", Phone.cell(phone.player()));
        // FIRE is pressed until play resumes, however many dialogue pages there are.
        phone.waitFor("back to play", () -> {
            phone.press(Phone.FIRE);
            return phone.subState() == 2;
        });

        phone.play(0, 15); // Dr Jin at (6,3), his script wins
        phone.walk(6, 6, 6, 2, 2, 6, 6, 6, 2);
        // Each page is confirmed while in state 2 until Dr Jin's script brings up the win state 6.
        phone.waitFor("won", () -> {
            if (phone.state() == 2) {
                phone.press(Phone.FIRE);
            }
            return phone.state() == 6;
        });
        phone.waitInput();
    }
}
