// Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), over MIDP 2.0 Graphics:
// polygons filled with the alpha of an ARGB colour, and images drawn flipped or turned.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_180 = 180;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Fills the polygon with the ARGB colour, blending by its alpha, one pixel row at a time. */
    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, xs[xOff + i]);
            maxX = Math.max(maxX, xs[xOff + i]);
            minY = Math.min(minY, ys[yOff + i]);
            maxY = Math.max(maxY, ys[yOff + i]);
        }
        // MIDP clips drawRGB; MicroEmulator's throws outside its image, so keep to the clip here
        minX = Math.max(minX, g.getClipX());
        maxX = Math.min(maxX, g.getClipX() + g.getClipWidth());
        minY = Math.max(minY, g.getClipY());
        maxY = Math.min(maxY, g.getClipY() + g.getClipHeight());
        int w = maxX - minX;
        if (w <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int y = minY; y < maxY; y++) {
            double cy = y + 0.5;
            for (int x = 0; x < w; x++) {
                double cx = minX + x + 0.5;
                boolean inside = false;
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    int xi = xs[xOff + i], yi = ys[yOff + i], xj = xs[xOff + j], yj = ys[yOff + j];
                    if ((yi > cy) != (yj > cy) && cx < xi + (double) (xj - xi) * (cy - yi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                row[x] = inside ? argb : 0;
            }
            g.drawRGB(row, 0, w, minX, y, w, 1, true);
        }
    }

    /** Draws the image with a Nokia manipulation: 0, FLIP_HORIZONTAL, FLIP_VERTICAL or ROTATE_180. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
        case FLIP_HORIZONTAL:
            transform = Sprite.TRANS_MIRROR;
            break;
        case FLIP_VERTICAL:
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;
        case ROTATE_180:
            transform = Sprite.TRANS_ROT180;
            break;
        default:
            transform = Sprite.TRANS_NONE;
            break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
