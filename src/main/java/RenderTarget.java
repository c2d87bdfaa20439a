import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws images with the Nokia manipulations (flips and turns) at their top-left corner.
 */
public final class RenderTarget {

    private DirectGraphics graphics;

    public RenderTarget(DirectGraphics directgraphics) {
        graphics = directgraphics;
    }

    public final void draw(Image image, int i, int j, int k) {
        graphics.drawImage(image, i, j, Graphics.TOP | Graphics.LEFT, k);
    }
}
