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

    public final void load(DataInputStream in) throws IOException {
        rects = new short[in.readByte() * 4];
        for (int i = 0; i < rects.length; i++)
            rects[i] = in.readShort();

        int animCount = in.readByte();
        frameCounts = new byte[animCount];
        sequences = new byte[animCount][];
        for (int k = 0; k < animCount; k++) {
            frameCounts[k] = in.readByte();
            sequences[k] = new byte[frameCounts[k] * 2];
            in.readFully(sequences[k]);
        }
    }

    public final int getFrameId(int anim, int step) {
        return sequences[anim][step << 1];
    }

    public final int[] getFrameRect(int frame) {
        return new int[] { rects[frame * 4], rects[frame * 4 + 1], rects[frame * 4 + 2], rects[frame * 4 + 3] };
    }

    /**
     * Draws the frame with its bottom centre at the point; nothing when there is no graphics.
     */
    public final void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame) {
        if (g == null)
            return;
        int rect[] = getFrameRect(frame);
        int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        g.drawRegion(image, rect[0], rect[1], rect[2], rect[3], transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
