/*
 * Plays frame animations described by a data resource over one image. A constructor reads the
 * resource into a FrameSet, attaches the image (given, or loaded from a path) and computes
 * per-animation horizontal bounds. setAnimation then selects an animation, and draw shows the
 * current frame, advancing it after the number of calls stored for that frame.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {

    public int animation;
    /**
     * Only flags[0] is read here, passed to drawFrame as its first boolean.
     */
    public boolean flags[];
    public short bounds[];
    /**
     * Starts at -1. setAnimation sets it to 1, and draw decrements it each time it shows frame 0
     * while it is nonzero.
     */
    public int loopCounter;
    public FrameSet frameSet;
    public int frameId;
    public byte tick;
    public int frameIndex;

    public SpriteAnimation(String path, Image image) {
        loopCounter = -1;
        flags = new boolean[4];
        try {
            frameSet = new FrameSet();
            // The resource is resolved through String.class, so the path must be absolute, as in
            // "/res/c4.dat".
            DataInputStream datainputstream = new DataInputStream(path.getClass().getResourceAsStream(path));
            frameSet.load(datainputstream);
            datainputstream.close();
            frameSet.image = image;
            frameSet.imageWidth = frameSet.image.getWidth();
            frameSet.imageHeight = frameSet.image.getHeight();
            computeBounds();
        } catch (Exception exception) {
            System.out.println(path);
            exception.printStackTrace();
        }
    }

    public SpriteAnimation(String path, String imagePath) {
        loopCounter = -1;
        flags = new boolean[4];
        try {
            frameSet = new FrameSet();
            DataInputStream datainputstream = new DataInputStream(path.getClass().getResourceAsStream(path));
            frameSet.load(datainputstream);
            datainputstream.close();
            frameSet.image = Image.createImage(imagePath);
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
        int offset = 0;
        bounds = new short[frameSet.frameCounts.length * 3];
        int left = 0;
        int right = 0;
        for (int anim = 0; anim < frameSet.frameCounts.length; anim++) {
            for (int step = 0; step < frameSet.frameCounts[anim]; step++) {
                int frame = frameSet.getFrameId(anim, step);
                int rect[] = frameSet.getFrameRect(frame);
                if (step == 0) {
                    // Unions the x extents of every frame in the animation: frames at x -10 width
                    // 20 and x -5 width 30 give left -10, width 35 and half width 17.
                    left = rect[0];
                    right = rect[0] + rect[2];
                } else {
                    if (left > rect[0])
                        left = rect[0];
                    if (right < rect[0] + rect[2])
                        right = rect[0] + rect[2];
                }
            }

            bounds[offset] = (short) left;
            bounds[offset + 1] = (short) (right - left);
            bounds[offset + 2] = (short) (bounds[offset + 1] >> 1);
            offset += 3;
        }

    }

    public final void releaseImage() {
        frameSet.image = null;
    }

    public final void setAnimation(int index) {
        // Reselecting the current animation is ignored, so calling this every frame, as
        // MoveStep.paint does, does not restart it.
        if (index == animation)
            return;
        loopCounter = 1;
        animation = index;
        frameIndex = 0;
        tick = 0;
        frameId = frameSet.getFrameId(animation, frameIndex);
    }

    /**
     * Draws the current frame and advances the animation; returns true when it wraps to the first frame.
     */
    public final boolean draw(Graphics g, int x, int y) {
        boolean wrapped = false;
        if (frameIndex == 0 && loopCounter != 0)
            loopCounter--;
        frameSet.drawFrame(g, x, y, flags[0], false, frameId);
        tick++;
        // The entry at (frameIndex << 1) + 1 is how many calls the frame stays on screen; with 3
        // the frame is drawn three times before advancing.
        if (tick < frameSet.sequences[animation][(frameIndex << 1) + 1])
            return false;
        frameIndex++;
        if (frameIndex > frameSet.frameCounts[animation] - 1) {
            frameIndex = 0;
            wrapped = true;
        }
        frameId = frameSet.getFrameId(animation, frameIndex);
        tick = 0;
        return wrapped;
    }

}
