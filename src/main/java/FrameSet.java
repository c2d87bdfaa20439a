import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The frames of a sprite sheet and its animations, read from a .dat file:
 * byte frames; frames x (short x, y, w, h); byte anims; anims x (byte steps; steps x (byte frame, byte ticks)).
 */
public final class FrameSet {

    public Image image;
    public int imageWidth;
    public int imageHeight;
    public short rects[];
    public byte frameCounts[];
    public byte sequences[][];

    public final void load(DataInputStream datainputstream) throws IOException {
        rects = new short[datainputstream.readByte() * 4];
        for (int i = 0; i < rects.length; i++)
            rects[i] = datainputstream.readShort();

        int j = datainputstream.readByte();
        frameCounts = new byte[j];
        sequences = new byte[j][];
        for (int k = 0; k < j; k++) {
            frameCounts[k] = datainputstream.readByte();
            sequences[k] = new byte[frameCounts[k] * 2];
            datainputstream.readFully(sequences[k]);
        }
    }

    public final int getFrameId(int i, int j) {
        return sequences[i][j << 1];
    }

    public final int[] getFrameRect(int i) {
        return new int[] { rects[i * 4], rects[i * 4 + 1], rects[i * 4 + 2], rects[i * 4 + 3] };
    }

    /**
     * Draws the frame with its bottom centre at the point; nothing when there is no graphics.
     */
    public final void drawFrame(Graphics g, int i, int j, boolean flag, boolean flag1, int k) {
        if (g == null)
            return;
        int ai[] = getFrameRect(k);
        int l = flag ? (flag1 ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flag1 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        g.drawRegion(image, ai[0], ai[1], ai[2], ai[3], l, i, j, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
