/**
 * The type of GameMain.extras; the game keeps the field but reads nothing from it.
 */
public final class Extras {
}
