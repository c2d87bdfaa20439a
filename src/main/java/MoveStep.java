import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoveStep extends GameObject {

    public MoveStep(GameMain gamemain, GameState gamestate) {
        arrived = true;
        state = gamestate;
        game = gamemain;
        sprite = new SpriteAnimation("/res/c4.dat", (Image) state.images.get(state.imageKey));
        phase = 0;
    }

    public final void setPosition(byte byte0, byte byte1, int i, int j) {
        gridX = byte0;
        gridY = byte1;
        pixelX = i;
        pixelY = j;
    }

    public final void paint(Graphics g, int i) {
        painted = true;
        int j = pixelX + state.offsetX;
        int k = pixelY + state.offsetY - i;
        if (arrived)
            return;
        switch (phase) {
        case 1: // '\001'
            sprite.draw(g, j, k);
            break;

        case 2: // '\002'
            sprite.setAnimation(1);
            if (sprite.draw(g, j, k)) {
                sprite.setAnimation(0);
                phase = 0;
                arrived = true;
            }
            break;
        }
    }

    private void startMove(byte byte0, byte byte1) {
        gridX = byte0;
        gridY = byte1;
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

    public final void endFrame() {
        if (!painted)
            paint(null, 0);
        painted = false;
    }
}
