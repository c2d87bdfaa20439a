/*
 * Holds one map object's cell, map pixel and play state, and for Mike runs a whole turn: onKey, or
 * a held key repeated by endFrame, calls step, which tries the target cell, moves, picks up keys,
 * lets every live guard patrol, then takes the exit or applies the step limit. GameState places
 * objects and calls paint and endFrame on them from drawBack, so the scroll, painted and held-key
 * state carry over between frames here.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An object on a stage's map: Mike (type 0), a zombie guard (1), a key (2), a door (3), the bomb (4, a MoveStep),
 * the exit (5), Dr Jin (20) or Ellen (21). Mike walks by keys; after each of his steps the guards step too.
 * Directions: 1 up-left (gx - 1), 5 up-right (gy - 1), 2 down-left (gy + 1), 6 down-right (gx + 1).
 */
public class GameObject {

    public GameMain game;
    public GameState state;
    public SpriteAnimation sprite;
    public byte imageIndex;
    /**
     * For a guard, its heading in the direction codes above, reversed by patrol; for the bomb, the
     * count GameState.createPlayer gives Mike as itemCount.
     */
    public byte param;
    public Vector script = new Vector();
    public byte gridX;
    public byte gridY;
    public byte startX;
    public byte startY;
    public int pixelX;
    public int pixelY;
    public int mapX;
    public int mapY;
    public boolean arrived;
    public boolean painted;
    /**
     * Set by every setPosition; GameState.drawBack recentres the view on the player while it is
     * set, then clears it.
     */
    public boolean dirty;
    public boolean hidden;
    /**
     * Guards take it from trigger and reset clears it; useBomb refuses while the bomb's phase is
     * 2.
     */
    public int phase;
    public int lives;
    public int keys;
    public int itemCount;
    /**
     * The direction still held, or 0; a blocked step, a capture or an exit clears it so walking
     * stops.
     */
    private int heldDirection;
    private int holdTicks;

    public void setPosition(byte gx, byte gy, int x, int y) {
        gridX = gx;
        gridY = gy;
        mapX = pixelX = x;
        mapY = pixelY = y;
        dirty = true;
    }

    public final void setHidden(boolean hide) {
        hidden = hide;
    }

    public final void reset() {
        arrived = true;
        phase = 0;
        heldDirection = 0;
    }

    public final void readState(DataInputStream in) throws IOException {
        param = in.readByte();
        script = Stage.readScript(in);
    }

    /** Blocks Mike's way: a closed door, Dr Jin and Ellen. */
    public boolean isMovable() {
        return imageIndex == 3 || imageIndex == 20 || imageIndex == 21;
    }

    public final void begin() {
        reset();
        dirty = true;
    }

    public final void onKey(int keyCode, int direction) {
        // 48 is the 0 key (Canvas.KEY_NUM0), which uses the bomb; directions other than 1, 2, 5
        // and 6 are ignored.
        if (keyCode == 48) {
            useBomb();
        } else if (direction == 1 || direction == 2 || direction == 5 || direction == 6) {
            heldDirection = direction;
            holdTicks = 0;
            step(direction);
        }
    }

    public final void onKeyReleased(int gameAction) {
        heldDirection = 0;
    }

    public void paint(Graphics g, int lift) {
        painted = true;
        int x = pixelX + state.offsetX;
        int y = pixelY + state.offsetY - lift;
        if (imageIndex == 0 || imageIndex == 1 || imageIndex >= 20)
            g.drawImage(GameMain.shadowImage, x, y, Graphics.VCENTER | Graphics.HCENTER);
        sprite.draw(g, x, y + 4);
        // A non-empty script gets a marker above the sprite: with frame height 30 and y 100 its
        // bottom sits at 72.
        if (script.size() > 0)
            g.drawImage(GameMain.tipImage, x, y + 2 - sprite.frameSet.getFrameRect(sprite.frameId)[3], Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** Keeps a held direction key walking, a step every third frame. */
    public void endFrame() {
        // Repeats only during play; subState 2 is what Stage.run sets when a script runs out.
        if (heldDirection != 0 && GameMain.state == 2 && GameMain.subState == 2 && !GameMain.inMenu && ++holdTicks >= 3) {
            holdTicks = 0;
            step(heldDirection);
        }
        painted = false;
    }

    /** Kills the guards within one cell of (x, y), leaving them in the given phase, and plays the blast. */
    public final void trigger(int x, int y, int guardPhase, boolean blast) {
        boolean killed = false;
        for (int i = 0; i < state.objects.size(); i++) {
            GameObject guard = (GameObject) state.objects.elementAt(i);
            // The 3 by 3 square around (x, y): a guard at (4, 5) dies for x 3, y 4, since both
            // differences are 1.
            if (guard.imageIndex == 1 && !guard.hidden && Math.abs(guard.gridX - x) <= 1 && Math.abs(guard.gridY - y) <= 1) {
                guard.phase = guardPhase;
                guard.setHidden(true);
                killed = true;
            }
        }
        if (blast) {
            arrived = false;
            phase = 2;
        }
        game.sound.play(killed ? 2 : 3, 1);
    }

    private void useBomb() {
        MoveStep bomb = state.bomb;
        // Refused with no bomb, while it is in phase 2, or when it is idle and Mike has no bombs
        // left.
        if (bomb == null || bomb.phase == 2 || (bomb.arrived && bomb.phase == 0 && itemCount <= 0))
            return;
        bomb.activate();
        state.place(bomb, bomb.gridX, bomb.gridY);
    }

    private void step(int direction) {
        int gx = gridX + (direction == 1 ? -1 : direction == 6 ? 1 : 0);
        int gy = gridY + (direction == 5 ? -1 : direction == 2 ? 1 : 0);
        GameObject other = state.blockerAt(gx, gy);
        if (state.isWall(gx, gy) || other != null) {
            heldDirection = 0;
            // A blocked step counts no step and moves no guard: a closed door opens for a key, any
            // other blocker with a script runs it, otherwise a bump sound plays.
            if (other != null && other.imageIndex == 3 && keys > 0) {
                keys--;
                other.setHidden(true);
                game.sound.play(7, 1);
            } else if (other != null && other.script.size() > 0) {
                game.setupStage(other.script);
            } else {
                game.sound.play(4, 1);
            }
            return;
        }
        state.place(this, gx, gy);
        if (game.stepCount != -1)
            game.stepCount++;
        if (game.gameMode == 1)
            game.maxSteps--;
        GameObject exit = null;
        // Index 1 onward skips Mike, object 0; the exit is only remembered, so the guards still
        // move first and a capture beats leaving.
        for (int j = 1; j < state.objects.size(); j++) {
            other = (GameObject) state.objects.elementAt(j);
            if (other.hidden || other.gridX != gx || other.gridY != gy)
                continue;
            if (other.imageIndex == 2) {
                keys++;
                other.setHidden(true);
            } else if (other.imageIndex == 5) {
                exit = other;
            }
        }
        // Caught here when Mike walked onto a guard; the second check catches guards that patrol
        // onto him, since blockerAt never returns Mike or a guard.
        if (caught())
            return;
        for (int k = 1; k < state.objects.size(); k++) {
            other = (GameObject) state.objects.elementAt(k);
            if (other.imageIndex == 1 && !other.hidden)
                other.patrol();
        }
        if (caught())
            return;
        if (exit != null) {
            heldDirection = 0;
            game.setupStage(exit.script);
        } else if (game.gameMode == 1 && game.maxSteps <= 0 && game.deathModeLevel != 3 && game.deathModeLevel != 7) {
            game.onLose();
        }
    }

    /** A guard steps along its heading, or turns back when the way is blocked. */
    private void patrol() {
        int gx = gridX + (param == 1 ? -1 : param == 6 ? 1 : 0);
        int gy = gridY + (param == 5 ? -1 : param == 2 ? 1 : 0);
        // Guards never stack; 7 - param reverses the heading, 1 swapping with 6 and 2 with 5, so a
        // blocked guard turns back without moving this turn.
        if (state.isWall(gx, gy) || state.blockerAt(gx, gy) != null || state.guardAt(gx, gy) != null)
            param = (byte) (7 - param);
        else
            state.place(this, gx, gy);
    }

    /** A guard on Mike's cell catches him: a life lost, and back to his start cell or the game lost. */
    private boolean caught() {
        if (state.guardAt(gridX, gridY) == null)
            return false;
        game.sound.play(8, 1);
        heldDirection = 0;
        // With 3 lives, a catch leaves 2 and puts Mike back on his start cell, which also
        // recentres the view.
        if (--lives <= 0) {
            game.onLose();
        } else {
            state.place(this, startX, startY);
        }
        return true;
    }
}
