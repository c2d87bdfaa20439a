import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's tunes and effects through MMAPI, one at a time.
 */
public final class SoundManager {

    public static boolean muted;
    private String resources[];
    private Player player;

    public SoundManager(String paths[]) {
        resources = paths;
    }

    /**
     * Plays the sound at the index the given number of times; -1 loops it until stopped.
     */
    public final void play(int index, int loops) {
        if (muted)
            return;
        stop();
        try {
            String path = resources[index];
            player = Manager.createPlayer(getClass().getResourceAsStream(path), path.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            stop();
            System.out.println(new StringBuffer().append("sound: ").append(e).toString());
        }
    }

    public final void stop() {
        if (player == null)
            return;
        try {
            player.stop();
        } catch (Exception e) {
        }
        player.close();
        player = null;
    }
}
