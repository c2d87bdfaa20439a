import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage in play: the map, its objects and the view. The map is drawn as isometric diamonds: cell (gx, gy)
 * has its centre at map pixel ((gx - gy) * 16, (gx + gy) * 8); offsetX and offsetY turn map pixels into screen pixels.
 * Pak files hold entries behind a header: byte n; int[n] offsets from the end of the header.
 */
public final class GameState {

    public Hashtable images = new Hashtable();
    public String imageKey;
    public Image bubbleImages[] = new Image[22];
    public Vector objects = new Vector();
    public MoveStep bomb;
    public int offsetX;
    public int offsetY;
    private GameMain game;
    private byte map[];
    private int mapWidth;
    private int mapHeight;
    private int viewWidth;
    private int viewHeight;

    public GameState(GameMain gameMain) {
        game = gameMain;
    }

    /**
     * Reads the images (UTF imageKey; byte n; n x (UTF key, UTF resource)) and the portraits (byte m; m x (byte type, UTF resource)).
     */
    public final void load(GameMain gameMain, String path) throws IOException {
        game = gameMain;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        imageKey = in.readUTF();
        for (int i = in.readByte(); i > 0; i--)
            images.put(in.readUTF(), Image.createImage(in.readUTF()));

        for (int j = in.readByte(); j > 0; j--)
            bubbleImages[in.readByte()] = Image.createImage(in.readUTF());

        in.close();
    }

    /** Reads a pak header and skips to the start of the entry. */
    public static void readHeader(DataInputStream in, int entry) throws IOException {
        int offsets[] = new int[in.readByte()];
        for (int j = 0; j < offsets.length; j++)
            offsets[j] = in.readInt();

        in.readFully(new byte[offsets[entry]]);
    }

    /** Reads a map entry: byte w, h; byte[w * h] row by row, 0 floor and 1 wall. */
    public final void loadPak(String path, int entry) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        readHeader(in, entry);
        mapWidth = in.readByte();
        mapHeight = in.readByte();
        map = new byte[mapWidth * mapHeight];
        in.readFully(map);
        in.close();
    }

    /** Reads a spit entry: byte n; n x (byte type, byte gx, byte gy). Object 0 is Mike. */
    public final void loadSpit(String path, boolean flag, int entry) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        readHeader(in, entry);
        for (int j = in.readByte(); j > 0; j--) {
            byte type = in.readByte();
            GameObject object;
            if (type == 4) {
                object = bomb = new MoveStep(game, this);
                object.setHidden(true);
            } else {
                object = new GameObject();
                object.game = game;
                object.state = this;
                object.sprite = new SpriteAnimation(new StringBuffer().append("/res/o").append(type).append(".dat").toString(), (Image) images.get(imageKey));
            }
            object.imageIndex = type;
            object.startX = in.readByte();
            object.startY = in.readByte();
            place(object, object.startX, object.startY);
            objects.addElement(object);
        }
        in.close();
        game.player = getObject((byte) 0);
    }

    public final GameObject getObject(byte index) {
        return index < objects.size() ? (GameObject) objects.elementAt(index) : null;
    }

    /** Mike starts with 3 lives, no key and the bombs the stage gives him. */
    public final GameObject createPlayer(byte index) {
        GameObject player = getObject(index);
        player.lives = 3;
        player.keys = 0;
        player.itemCount = bomb != null ? bomb.param : 0;
        return player;
    }

    public final void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** Centres the view on the map pixel. */
    public final void scrollTo(int x, int y) {
        offsetX = viewWidth / 2 - x;
        offsetY = viewHeight / 2 - y;
    }

    public final void reset() {
        objects.removeAllElements();
        bomb = null;
        map = null;
        mapWidth = mapHeight = 0;
    }

    public final void place(GameObject object, int gx, int gy) {
        object.setPosition((byte) gx, (byte) gy, (gx - gy) * 16, (gx + gy) * 8);
    }

    public final boolean isWall(int gx, int gy) {
        return gx < 0 || gy < 0 || gx >= mapWidth || gy >= mapHeight || map[gy * mapWidth + gx] != 0;
    }

    /** The object that blocks the cell (a closed door, Dr Jin, Ellen, a placed bomb), or null. */
    public final GameObject blockerAt(int gx, int gy) {
        for (int k = 0; k < objects.size(); k++) {
            GameObject object = (GameObject) objects.elementAt(k);
            if (!object.hidden && object.gridX == gx && object.gridY == gy && object.isMovable())
                return object;
        }
        return null;
    }

    public final GameObject guardAt(int gx, int gy) {
        for (int k = 0; k < objects.size(); k++) {
            GameObject object = (GameObject) objects.elementAt(k);
            if (object.imageIndex == 1 && !object.hidden && object.gridX == gx && object.gridY == gy)
                return object;
        }
        return null;
    }

    /**
     * Draws the floor, then walls and objects back to front, and moves the play on a frame.
     */
    public final void drawBack(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (game.player != null && game.player.dirty) {
            scrollTo(game.player.mapX, game.player.mapY);
            game.player.dirty = false;
        }
        Image floor = (Image) images.get("floor");
        Image wall = (Image) images.get("wall");
        for (int i = 0; i < map.length; i++)
            if (map[i] == 0)
                g.drawImage(floor, cellX(i) - 16, cellY(i) - 8, 0);

        for (int depth = 0; depth < mapWidth + mapHeight - 1; depth++) {
            for (int k = 0; k < map.length; k++)
                if (map[k] != 0 && k % mapWidth + k / mapWidth == depth)
                    g.drawImage(wall, cellX(k) - 16, cellY(k) + 8 - wall.getHeight(), 0);

            for (int pass = 0; pass < 2; pass++)
                for (int i = 0; i < objects.size(); i++) {
                    GameObject object = (GameObject) objects.elementAt(i);
                    if (!object.hidden && object.gridX + object.gridY == depth && (object.imageIndex == 5) == (pass == 0))
                        object.paint(g, 0);
                }

        }
        for (int i = 0; i < objects.size(); i++)
            ((GameObject) objects.elementAt(i)).endFrame();

    }

    /** Draws the small map in the top right corner while it is switched on and unlocked. */
    public final void drawFront(Graphics g) {
        if (!Settings.smallMap || !Settings.smallMapUnlocked || map == null)
            return;
        int left = 236 - mapWidth * 4;
        g.setClip(0, 0, 240, 320);
        for (int j = 0; j < map.length; j++) {
            g.setColor(map[j] == 0 ? 0x303030 : 0x909090);
            g.fillRect(left + j % mapWidth * 4, 4 + j / mapWidth * 4, 4, 4);
        }
        for (int k = 0; k < objects.size(); k++) {
            GameObject object = (GameObject) objects.elementAt(k);
            if (object.hidden || (object.imageIndex != 0 && object.imageIndex != 1 && object.imageIndex != 5))
                continue;
            g.setColor(object.imageIndex == 0 ? 0x3060ff : object.imageIndex == 1 ? 0x30c030 : 0x30e0e0);
            g.fillRect(left + object.gridX * 4, 4 + object.gridY * 4, 4, 4);
        }
    }

    private int cellX(int cell) {
        return (cell % mapWidth - cell / mapWidth) * 16 + offsetX;
    }

    private int cellY(int cell) {
        return (cell % mapWidth + cell / mapWidth) * 8 + offsetY;
    }
}
