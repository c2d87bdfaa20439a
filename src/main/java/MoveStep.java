/*
 * Places one of the player's items on the player's current grid cell and lets the player take it
 * back, drawing it with a sprite loaded from /res/c4.dat over the shared image in state.images.
 * activate() drives the cycle: from the idle state (arrived with phase 0) it spends an item and
 * enters phase 1. Later calls return the item if the player stands on that cell, or else call
 * reset() and trigger on the cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoveStep extends GameObject {

    public MoveStep(GameMain gameMain, GameState gameState) {
        arrived = true;
        state = gameState;
        game = gameMain;
        sprite = new SpriteAnimation("/res/c4.dat", (Image) state.images.get(state.imageKey));
        phase = 0;
    }

    public final void setPosition(byte gx, byte gy, int x, int y) {
        gridX = gx;
        gridY = gy;
        pixelX = x;
        pixelY = y;
    }

    /**
     * Draws nothing while arrived. Phase 2 plays animation 1 once and, on the frame where draw
     * reports the wrap, goes back to animation 0 and the idle state.
     */
    public final void paint(Graphics g, int lift) {
        painted = true;
        int x = pixelX + state.offsetX;
        int y = pixelY + state.offsetY - lift;
        if (arrived)
            return;
        switch (phase) {
        case 1:
            sprite.draw(g, x, y);
            break;

        case 2:
            sprite.setAnimation(1);
            if (sprite.draw(g, x, y)) {
                sprite.setAnimation(0);
                phase = 0;
                arrived = true;
            }
            break;
        }
    }

    private void startMove(byte gx, byte gy) {
        gridX = gx;
        gridY = gy;
        setHidden(false);
        arrived = false;
        phase = 1;
    }

    private boolean tryArrive() {
        if (isArrived()) {
            arrived = true;
            phase = 0;
            game.player.itemCount++;
            return true;
        }
        return false;
    }

    public final boolean isArrived() {
        if (game.player.gridX == gridX && game.player.gridY == gridY && !arrived && phase == 1)
            return true;
        return false;
    }

    public final boolean isMovable() {
        if ((arrived && phase == 0) || arrived || (gridX == game.player.gridX && gridY == game.player.gridY))
            return false;
        return true;
    }

    public final void activate() {
        if (arrived && phase == 0) {
            game.player.itemCount--;
            startMove(game.player.gridX, game.player.gridY);
        } else if (!tryArrive()) {
            reset();
            trigger(gridX, gridY, 5, true);
        }
    }

    /**
     * Runs paint once per frame even when nothing drew the object, then clears the flag for the
     * next frame.
     */
    public final void endFrame() {
        if (!painted)
            paint(null, 0);
        painted = false;
    }
}
