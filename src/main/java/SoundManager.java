import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's tunes and effects through MMAPI, one at a time.
 */
public final class SoundManager {

    public static boolean muted;
    private String resources[];
    private Player player;

    public SoundManager(String as[]) {
        resources = as;
    }

    /**
     * Plays the sound at the index the given number of times; -1 loops it until stopped.
     */
    public final void play(int i, int j) {
        if (muted)
            return;
        stop();
        try {
            String s = resources[i];
            player = Manager.createPlayer(getClass().getResourceAsStream(s), s.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
            player.setLoopCount(j);
            player.start();
        } catch (Exception exception) {
            stop();
            System.out.println(new StringBuffer().append("sound: ").append(exception).toString());
        }
    }

    public final void stop() {
        if (player == null)
            return;
        try {
            player.stop();
        } catch (Exception exception) {
        }
        player.close();
        player = null;
    }
}
