/*
 * Lays text out into fixed-size pages and draws one page at a time. Without the scroller, the
 * constructors word-wrap each string with the given Font, keeping empty strings as blank lines.
 * paint then draws the current page's lines with alignment, an optional one-pixel outline and an
 * optional per-character wave, and navigate moves currentPage. With the scroller, wrapping, page
 * count and drawing go to a TextScroller built on GameMain.bitmapFont, and this class only maps
 * the alignment to a Graphics anchor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedText {

    public int x;
    public int y;
    public Font font;
    public int lineHeight;
    public int width;
    public byte align;
    public boolean useScroller;
    public String lines[];
    public int pageCount;
    public int linesPerPage;
    public int currentPage;
    public int frameCount;
    /**
     * Defaults to 0, which still draws an outline, in black; only a negative value passed to
     * setShadow removes it.
     */
    public int outlineColor;
    public int textColor;
    /**
     * Zero draws each line as one string; any other value draws it character by character on a
     * four-step wave of this amplitude.
     */
    public int waveHeight;
    public TextScroller scroller;

    public PagedText(String text, int width, int lineHeight, int linesPerPage, Font font, boolean useScroller) {
        textColor = 0xffffff;
        init(width, lineHeight, linesPerPage, font);
        this.useScroller = useScroller;
        if (!useScroller) {
            lines = wrapText(text, width, this.font);
            computePageCount();
        } else {
            // Page height here is linesPerPage times the bitmap font's line height, so the
            // lineHeight and font arguments do not shape scroller layout. lines is only sized to
            // the scroller's line count, and its entries stay null.
            scroller = new TextScroller(text, width, linesPerPage * GameMain.bitmapFont.lineHeight, GameMain.bitmapFont);
            lines = new String[scroller.lines.length];
            pageCount = scroller.pageCount;
        }
    }

    public PagedText(String texts[], int width, int lineHeight, int linesPerPage, Font font, boolean useScroller) {
        textColor = 0xffffff;
        init(width, lineHeight, linesPerPage, font);
        this.useScroller = useScroller;
        if (!useScroller) {
            Vector vector = new Vector();
            for (int i = 0; i < texts.length; i++)
                if (texts[i].length() == 0) {
                    vector.addElement(texts[i]);
                } else {
                    String wrapped[] = wrapText(texts[i], width, this.font);
                    for (int j = 0; j < wrapped.length; j++)
                        vector.addElement(wrapped[j]);

                }

            lines = new String[vector.size()];
            vector.copyInto(lines);
            computePageCount();
        } else {
            scroller = new TextScroller(texts, width, linesPerPage * GameMain.bitmapFont.lineHeight, GameMain.bitmapFont);
            lines = new String[scroller.lines.length];
            pageCount = scroller.pageCount;
        }
    }

    private void init(int width, int lineHeight, int linesPerPage, Font font) {
        this.width = width;
        this.lineHeight = lineHeight;
        this.linesPerPage = linesPerPage;
        this.font = font;
    }

    private void computePageCount() {
        // Rounds up, e.g. 10 lines at 4 per page give 10 / 4 = 2 plus 1 for the remainder, so 3
        // pages; linesPerPage must not be zero.
        pageCount = lines.length / linesPerPage;
        if (lines.length % linesPerPage != 0)
            pageCount++;
        currentPage = 0;
    }

    public final void setShadow(byte align, int textColor, int outlineColor, int waveHeight) {
        this.align = align;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.waveHeight = waveHeight;
    }

    /**
     * Advances or rewinds the current page; returns true once the last page is passed.
     */
    public final boolean navigate(int keyCode, int gameAction, byte mode) {
        // Mode 0 only pages forward, on gameAction 8 or keyCode 7, 11 or 6. On the last page it
        // returns true instead of moving, and with zero pages that happens at once.
        if (mode == 0) {
            if (gameAction == 8 || keyCode == 7 || keyCode == 11 || keyCode == 6) {
                if (currentPage >= pageCount - 1)
                    return true;
                currentPage++;
            }
        } else if (mode == 1)
            switch (gameAction) {
            case 1:
                if (currentPage > 0)
                    currentPage--;
                break;

            case 6:
                if (currentPage >= pageCount - 1)
                    return true;
                currentPage++;
                break;
            }
        return false;
    }

    public final void paint(Graphics g, int left, int top) {
        x = left;
        y = top;
        if (!useScroller) {
            frameCount++;
            if (lines == null)
                return;
            g.setFont(font);
            for (int k = 0; k < linesPerPage; k++) {
                int line;
                if ((line = linesPerPage * currentPage + k) >= lines.length)
                    continue;
                int lineX;
                switch (align) {
                case 1:
                    lineX = x + width - font.stringWidth(lines[line]);
                    break;

                case 3:
                    // The shift binds looser than the subtraction, so this halves the free space:
                    // width 100 and a 60-pixel string start at x + 20.
                    lineX = x + (width - font.stringWidth(lines[line]) >> 1);
                    break;

                default:
                    lineX = x;
                    break;
                }
                drawShadowText(g, lines[line], lineX, y + lineHeight * k, textColor, outlineColor, waveHeight);
            }

        } else {
            // Maps align to an anchor the same way as the line loop: 3 centers, 1 right-aligns,
            // anything else is left-aligned.
            int anchor = 0;
            switch (align) {
            case 3:
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;

            case 1:
                anchor = Graphics.TOP | Graphics.RIGHT;
                break;

            default:
                anchor = Graphics.TOP | Graphics.LEFT;
                break;
            }
            scroller.draw(g, x, y, anchor);
        }
    }

    /**
     * Splits the text into lines no wider than the given width, breaking at spaces where possible.
     */
    private static String[] wrapText(String text, int width, Font font) {
        int length = text.length();
        int start = 0;
        int end = 0;
        int lastSpace = 0;
        Vector vector = new Vector();
        for (int i = 0; i < length; i++) {
            boolean lineDone = false;
            boolean midWord = false;
            char ch = text.charAt(i);
            if (i != length - 1) {
                if (ch == ' ')
                    lastSpace = i;
                // Measures the text from start through i inclusive. Once that reaches width, the
                // line breaks after i if i is a space, before i if no space has been seen past
                // start, or just after the last space. The final character always closes the line
                // without being measured, so the last line can be wider than width.
                if (font.substringWidth(text, start, i - start + 1) >= width)
                    if (ch == ' ') {
                        end = i + 1;
                        lineDone = true;
                    } else if (lastSpace <= start) {
                        end = i;
                        lineDone = true;
                        midWord = true;
                    } else {
                        end = lastSpace + 1;
                        lineDone = true;
                    }
            } else {
                end = i + 1;
                lineDone = true;
            }
            if (lineDone) {
                String line = text.substring(start, end);
                if (midWord)
                    line = (new StringBuffer()).append(line).append(" ").toString();
                vector.addElement(line);
                start = end;
            }
        }

        String result[] = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * Draws the string, first with a one-pixel outline when the outline color is not negative.
     */
    private static void drawOutlined(Graphics g, String text, int x, int y, int color, int outlineColor) {
        // Draws the text at the eight surrounding one-pixel offsets in the outline color, then the
        // text itself on top; MIDP treats anchor 0 as TOP | LEFT.
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y - 1, 0);
            g.drawString(text, x, y - 1, 0);
            g.drawString(text, x + 1, y - 1, 0);
            g.drawString(text, x - 1, y, 0);
            g.drawString(text, x + 1, y, 0);
            g.drawString(text, x - 1, y + 1, 0);
            g.drawString(text, x, y + 1, 0);
            g.drawString(text, x + 1, y + 1, 0);
        }
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    /**
     * Draws the string character by character with a vertical wave offset of the given height.
     */
    private static void drawShadowText(Graphics g, String text, int x, int y, int color, int outlineColor, int waveHeight) {
        if (waveHeight == 0) {
            drawOutlined(g, text, x, y, color, outlineColor);
        } else {
            // Character i is lifted by wave[i % 4] and placed at the pixel width of the text
            // before it in the current font; with waveHeight 2 the y offsets run -2, 0, 2, 0, -2
            // and so on.
            int wave[] = {
                -waveHeight, 0, waveHeight, 0
            };
            for (int i = 0; i < text.length(); i++) {
                int offset = g.getFont().substringWidth(text, 0, i);
                drawOutlined(g, text.substring(i, i + 1), x + offset, y + wave[i % 4], color, outlineColor);
            }

        }
    }
}
