import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width and cut into pages of a pixel height; draws the first page at an anchor.
 */
public final class TextScroller {

    public String lines[];
    public int pageCount;
    private int lineHeight;
    private int linesPerPage;

    public TextScroller(String text, int width, int height, BitmapFont font) {
        this(new String[] { text }, width, height, font);
    }

    public TextScroller(String texts[], int width, int height, BitmapFont font) {
        PagedText paged = new PagedText(texts, width, font.lineHeight, height / font.lineHeight, Settings.font, false);
        lines = paged.lines;
        pageCount = paged.pageCount;
        lineHeight = font.lineHeight;
        linesPerPage = paged.linesPerPage;
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        g.setFont(Settings.font);
        for (int i = 0; i < linesPerPage && i < lines.length; i++)
            g.drawString(lines[i], x, y + i * lineHeight, anchor);
    }
}
