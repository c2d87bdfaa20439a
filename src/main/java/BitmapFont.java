/**
 * The font that TextScroller pages with: the line height of the game's small font.
 */
public final class BitmapFont {

    public int lineHeight = Settings.lineHeight;
}
