import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width and cut into pages of a pixel height; draws the first page at an anchor.
 */
public final class TextScroller {

    public String lines[];
    public int pageCount;
    private int lineHeight;
    private int linesPerPage;

    public TextScroller(String s, int i, int j, BitmapFont bitmapfont) {
        this(new String[] { s }, i, j, bitmapfont);
    }

    public TextScroller(String as[], int i, int j, BitmapFont bitmapfont) {
        PagedText pagedtext = new PagedText(as, i, bitmapfont.lineHeight, j / bitmapfont.lineHeight, Settings.font, false);
        lines = pagedtext.lines;
        pageCount = pagedtext.pageCount;
        lineHeight = bitmapfont.lineHeight;
        linesPerPage = pagedtext.linesPerPage;
    }

    public final void draw(Graphics g, int i, int j, int k) {
        g.setFont(Settings.font);
        for (int l = 0; l < linesPerPage && l < lines.length; l++)
            g.drawString(lines[l], i, j + l * lineHeight, k);
    }
}
