import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class Renderer {

    public static RenderTarget wrap(Graphics g) {
        return new RenderTarget(DirectUtils.getDirectGraphics(g));
    }
}
