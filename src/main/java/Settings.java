/*
 * Shared display settings: the small system font and its measures, computed once when the class
 * loads, plus flags and counts other classes set.
 */
import javax.microedition.lcdui.Font;

public final class Settings {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight();
    public static int charWidth = font.charWidth('W');
    public static int baseFactor = charWidth;
    public static byte visibleRows;
    public static byte saveCount;
    public static boolean smallMap;
    public static boolean smallMapUnlocked;
}
