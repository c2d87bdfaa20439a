import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {

    public int animation;
    public boolean flags[];
    public short bounds[];
    public int loopCounter;
    public FrameSet frameSet;
    public int frameId;
    public byte tick;
    public int frameIndex;

    public SpriteAnimation(String s, Image image) {
        loopCounter = -1;
        flags = new boolean[4];
        try {
            frameSet = new FrameSet();
            DataInputStream datainputstream = new DataInputStream(s.getClass().getResourceAsStream(s));
            frameSet.load(datainputstream);
            datainputstream.close();
            frameSet.image = image;
            frameSet.imageWidth = frameSet.image.getWidth();
            frameSet.imageHeight = frameSet.image.getHeight();
            computeBounds();
        } catch (Exception exception) {
            System.out.println(s);
            exception.printStackTrace();
        }
    }

    public SpriteAnimation(String s, String s1) {
        loopCounter = -1;
        flags = new boolean[4];
        try {
            frameSet = new FrameSet();
            DataInputStream datainputstream = new DataInputStream(s.getClass().getResourceAsStream(s));
            frameSet.load(datainputstream);
            datainputstream.close();
            frameSet.image = Image.createImage(s1);
            frameSet.imageWidth = frameSet.image.getWidth();
            frameSet.imageHeight = frameSet.image.getHeight();
            computeBounds();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills the bounds table with three shorts per animation: left, width and half width.
     */
    private void computeBounds() {
        int i = 0;
        int j = 0;
        bounds = new short[frameSet.frameCounts.length * 3];
        int k = 0;
        int l = 0;
        for (int i1 = 0; i1 < frameSet.frameCounts.length; i1++) {
            for (int j1 = 0; j1 < frameSet.frameCounts[i1]; j1++) {
                int k1 = frameSet.getFrameId(i1, j1);
                int ai[] = frameSet.getFrameRect(k1);
                if (j1 == 0) {
                    k = ai[0];
                    l = ai[0] + ai[2];
                } else {
                    if (k > ai[0])
                        k = ai[0];
                    if (l < ai[0] + ai[2])
                        l = ai[0] + ai[2];
                }
            }

            bounds[i + 0] = (short) k;
            bounds[i + 1] = (short) (l - k);
            bounds[i + 2] = (short) (bounds[i + 1] >> 1);
            i += 3;
        }

    }

    public final void releaseImage() {
        frameSet.image = null;
    }

    public final void setAnimation(int i) {
        if (i == animation)
            return;
        loopCounter = 1;
        animation = i;
        frameIndex = 0;
        tick = 0;
        frameId = frameSet.getFrameId(animation, frameIndex);
    }

    /**
     * Draws the current frame and advances the animation; returns true when it wraps to the first frame.
     */
    public final boolean draw(Graphics g, int i, int j) {
        boolean flag = false;
        if (frameIndex == 0 && loopCounter != 0)
            loopCounter--;
        frameSet.drawFrame(g, i, j, flags[0], false, frameId);
        tick++;
        if (tick < frameSet.sequences[animation][(frameIndex << 1) + 1])
            return false;
        frameIndex++;
        if (frameIndex > frameSet.frameCounts[animation] - 1) {
            frameIndex = 0;
            flag = true;
        }
        frameId = frameSet.getFrameId(animation, frameIndex);
        tick = 0;
        return flag;
    }

}
