import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a stage's scripts. A script is a Vector of commands {Byte op, Byte arg, String text}:
 * 0 SAY, 1 PLAY, 2 WIN, 3 LOSE, 4 NEXT, 5 NOTE, 6 TIP. SAY waits for a key (mode 28), NOTE for the
 * note screen to close (mode 1); the others run at once. A script that runs out hands back to play.
 */
public final class Stage {

    public int mode;
    private GameMain game;
    private Vector scripts = new Vector();
    private Vector commands;
    private int next;
    private int speaker;
    private String text;

    public Stage(GameMain gameMain) {
        game = gameMain;
    }

    public final void read(DataInputStream in) throws IOException {
        scripts.removeAllElements();
        for (int i = in.readByte(); i > 0; i--)
            scripts.addElement(readScript(in));

    }

    public static Vector readScript(DataInputStream in) throws IOException {
        Vector script = new Vector();
        for (int i = in.readByte(); i > 0; i--)
            script.addElement(new Object[] { new Byte(in.readByte()), new Byte(in.readByte()), in.readUTF() });

        return script;
    }

    public final void start(int index) {
        loadFromVector((Vector) scripts.elementAt(index));
    }

    public final void loadFromVector(Vector script) {
        commands = script;
        next = 0;
        run();
    }

    public final void onKey(int keyCode, int gameAction) {
        if (mode == 28)
            run();
    }

    public final void draw(Graphics g) {
        if (mode == 1)
            run();
        if (mode != 28)
            return;
        int boxHeight = new PagedText(text, 222, Settings.lineHeight, 10, Settings.font, false).lines.length * Settings.lineHeight + 8;
        game.drawCharacterLabel(g, 5, 320 - boxHeight - 5, speaker);
        game.drawMessage(g, text);
    }

    private void run() {
        mode = 0;
        while (next < commands.size()) {
            Object command[] = (Object[]) commands.elementAt(next++);
            String commandText = (String) command[2];
            switch (((Byte) command[0]).byteValue()) {
            case 0: // SAY
                speaker = ((Byte) command[1]).byteValue();
                text = commandText;
                mode = 28;
                return;

            case 1: // PLAY
                game.startLevel();
                return;

            case 2: // WIN
                game.onLevelWin();
                return;

            case 3: // LOSE
                game.onLose();
                return;

            case 4: // NEXT
                game.dimScreen = true;
                GameMain.setFade(true, 0);
                GameMain.subState = 13;
                return;

            case 5: // NOTE
                game.closeText = commandText;
                GameMain.state = 15;
                mode = 1;
                return;

            case 6: // TIP
                game.showTip(commandText);
                game.sound.play(5, 1);
                break;
            }
        }
        GameMain.subState = 2;
    }
}
