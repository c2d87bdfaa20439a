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
    public int outlineColor;
    public int textColor;
    public int waveHeight;
    public TextScroller scroller;

    public PagedText(String s, int i, int j, int k, Font font, boolean flag) {
        textColor = 0xffffff;
        init(i, j, k, font);
        useScroller = flag;
        if (!flag) {
            lines = wrapText(s, i, this.font);
            computePageCount();
        } else {
            scroller = new TextScroller(s, i, k * GameMain.bitmapFont.lineHeight, GameMain.bitmapFont);
            lines = new String[scroller.lines.length];
            pageCount = scroller.pageCount;
        }
    }

    public PagedText(String as[], int i, int j, int k, Font font, boolean flag) {
        textColor = 0xffffff;
        init(i, j, k, font);
        useScroller = flag;
        if (!flag) {
            Vector vector = new Vector();
            for (int l = 0; l < as.length; l++)
                if (as[l].length() == 0) {
                    vector.addElement(as[l]);
                } else {
                    Object obj = null;
                    String as1[] = wrapText(as[l], i, this.font);
                    for (int i1 = 0; i1 < as1.length; i1++)
                        vector.addElement(as1[i1]);

                }

            lines = new String[vector.size()];
            vector.copyInto(lines);
            computePageCount();
        } else {
            scroller = new TextScroller(as, i, k * GameMain.bitmapFont.lineHeight, GameMain.bitmapFont);
            lines = new String[scroller.lines.length];
            pageCount = scroller.pageCount;
        }
    }

    private void init(int i, int j, int k, Font font) {
        width = i;
        lineHeight = j;
        linesPerPage = k;
        this.font = font;
    }

    private void computePageCount() {
        pageCount = lines.length / linesPerPage;
        if (lines.length % linesPerPage != 0)
            pageCount = ++pageCount;
        currentPage = 0;
    }

    public final void setShadow(byte byte0, int i, int j, int k) {
        align = byte0;
        textColor = i;
        outlineColor = j;
        waveHeight = k;
    }

    /**
     * Advances or rewinds the current page; returns true once the last page is passed.
     */
    public final boolean navigate(int i, int j, byte byte0) {
        if (byte0 == 0) {
            if (j == 8 || i == 7 || i == 11 || i == 6) {
                if (currentPage >= pageCount - 1)
                    return true;
                currentPage = ++currentPage;
            }
        } else if (byte0 == 1)
            switch (j) {
            case 1: // '\001'
                if (currentPage > 0)
                    currentPage = --currentPage;
                break;

            case 6: // '\006'
                if (currentPage >= pageCount - 1)
                    return true;
                currentPage = ++currentPage;
                break;
            }
        return false;
    }

    public final void paint(Graphics g, int i, int j) {
        x = i;
        y = j;
        if (!useScroller) {
            frameCount++;
            if (lines == null)
                return;
            g.setFont(font);
            for (int k = 0; k < linesPerPage; k++) {
                int l;
                if ((l = linesPerPage * currentPage + k) >= lines.length)
                    continue;
                int i1;
                switch (align) {
                case 1: // '\001'
                    i1 = x + width - font.stringWidth(lines[l]);
                    break;

                case 3: // '\003'
                    i1 = x + (width - font.stringWidth(lines[l]) >> 1);
                    break;

                default:
                    i1 = x;
                    break;
                }
                drawShadowText(g, lines[l], i1, y + lineHeight * k, textColor, outlineColor, waveHeight);
            }

        } else {
            int l = 0;
            switch (align) {
            case 3: // '\003'
                l = 17;
                break;

            case 1: // '\001'
                l = 24;
                break;

            default:
                l = 20;
                break;
            }
            scroller.draw(g, x, y, l);
        }
    }

    /**
     * Splits the text into lines no wider than the given width, breaking at spaces where possible.
     */
    private static String[] wrapText(String s, int i, Font font) {
        int j = s.length();
        int k = 0;
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        Vector vector = new Vector();
        for (int k1 = 0; k1 < j; k1++) {
            int l1 = 0;
            boolean flag = false;
            char ch = s.charAt(k1);
            if (k1 != j - 1) {
                if (ch == ' ')
                    j1 = k1;
                int i2;
                if ((i2 = font.substringWidth(s, k, k1 - k + 1)) >= i)
                    if (ch == ' ') {
                        l = k1 + 1;
                        l1 = 1;
                    } else if (j1 <= k) {
                        l = k1;
                        l1 = 1;
                        flag = true;
                    } else {
                        l = j1 + 1;
                        l1 = 1;
                    }
            } else {
                l = k1 + 1;
                l1 = 1;
            }
            if (l1 != 0) {
                String s1 = s.substring(k, l);
                if (flag)
                    s1 = (new StringBuffer()).append(s1).append(" ").toString();
                vector.addElement(s1);
                k = l;
            }
        }

        String as[] = new String[vector.size()];
        vector.copyInto(as);
        return as;
    }

    /**
     * Draws the string, first with a one-pixel outline when the outline color is not negative.
     */
    private static void drawOutlined(Graphics g, String s, int i, int j, int k, int l) {
        if (l >= 0) {
            g.setColor(l);
            g.drawString(s, i - 1, j - 1, 0);
            g.drawString(s, i, j - 1, 0);
            g.drawString(s, i + 1, j - 1, 0);
            g.drawString(s, i - 1, j, 0);
            g.drawString(s, i + 1, j, 0);
            g.drawString(s, i - 1, j + 1, 0);
            g.drawString(s, i, j + 1, 0);
            g.drawString(s, i + 1, j + 1, 0);
        }
        g.setColor(k);
        g.drawString(s, i, j, 0);
    }

    /**
     * Draws the string character by character with a vertical wave offset of the given height.
     */
    private static void drawShadowText(Graphics g, String s, int i, int j, int k, int l, int i1) {
        if (i1 == 0) {
            drawOutlined(g, s, i, j, k, l);
        } else {
            int j1 = 0;
            int ai[] = {
                -i1, 0, i1, 0
            };
            for (int k1 = 0; k1 < s.length(); k1++) {
                int l1 = g.getFont().substringWidth(s, 0, k1 + j1);
                drawOutlined(g, s.substring(k1, k1 + 1), i + l1, j + ai[(k1 + j1) % 4], k, l);
            }

        }
    }
}
