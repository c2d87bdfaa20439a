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

    public GameState(GameMain gamemain) {
        game = gamemain;
    }

    /**
     * Reads the images (UTF imageKey; byte n; n x (UTF key, UTF resource)) and the portraits (byte m; m x (byte type, UTF resource)).
     */
    public final void load(GameMain gamemain, String s) throws IOException {
        game = gamemain;
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(s));
        imageKey = datainputstream.readUTF();
        for (int i = datainputstream.readByte(); i > 0; i--)
            images.put(datainputstream.readUTF(), Image.createImage(datainputstream.readUTF()));

        for (int j = datainputstream.readByte(); j > 0; j--)
            bubbleImages[datainputstream.readByte()] = Image.createImage(datainputstream.readUTF());

        datainputstream.close();
    }

    /** Reads a pak header and skips to the start of the entry. */
    public static void readHeader(DataInputStream datainputstream, int i) throws IOException {
        int ai[] = new int[datainputstream.readByte()];
        for (int j = 0; j < ai.length; j++)
            ai[j] = datainputstream.readInt();

        datainputstream.readFully(new byte[ai[i]]);
    }

    /** Reads a map entry: byte w, h; byte[w * h] row by row, 0 floor and 1 wall. */
    public final void loadPak(String s, int i) throws IOException {
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(s));
        readHeader(datainputstream, i);
        mapWidth = datainputstream.readByte();
        mapHeight = datainputstream.readByte();
        map = new byte[mapWidth * mapHeight];
        datainputstream.readFully(map);
        datainputstream.close();
    }

    /** Reads a spit entry: byte n; n x (byte type, byte gx, byte gy). Object 0 is Mike. */
    public final void loadSpit(String s, boolean flag, int i) throws IOException {
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(s));
        readHeader(datainputstream, i);
        for (int j = datainputstream.readByte(); j > 0; j--) {
            byte type = datainputstream.readByte();
            GameObject gameobject;
            if (type == 4) {
                gameobject = bomb = new MoveStep(game, this);
                gameobject.setHidden(true);
            } else {
                gameobject = new GameObject();
                gameobject.game = game;
                gameobject.state = this;
                gameobject.sprite = new SpriteAnimation(new StringBuffer().append("/res/o").append(type).append(".dat").toString(), (Image) images.get(imageKey));
            }
            gameobject.imageIndex = type;
            gameobject.startX = datainputstream.readByte();
            gameobject.startY = datainputstream.readByte();
            place(gameobject, gameobject.startX, gameobject.startY);
            objects.addElement(gameobject);
        }
        datainputstream.close();
        game.player = getObject((byte) 0);
    }

    public final GameObject getObject(byte byte0) {
        return byte0 < objects.size() ? (GameObject) objects.elementAt(byte0) : null;
    }

    /** Mike starts with 3 lives, no key and the bombs the stage gives him. */
    public final GameObject createPlayer(byte byte0) {
        GameObject gameobject = getObject(byte0);
        gameobject.lives = 3;
        gameobject.keys = 0;
        gameobject.itemCount = bomb != null ? bomb.param : 0;
        return gameobject;
    }

    public final void setViewport(int i, int j) {
        viewWidth = i;
        viewHeight = j;
    }

    /** Centres the view on the map pixel. */
    public final void scrollTo(int i, int j) {
        offsetX = viewWidth / 2 - i;
        offsetY = viewHeight / 2 - j;
    }

    public final void reset() {
        objects.removeAllElements();
        bomb = null;
        map = null;
        mapWidth = mapHeight = 0;
    }

    public final void place(GameObject gameobject, int i, int j) {
        gameobject.setPosition((byte) i, (byte) j, (i - j) * 16, (i + j) * 8);
    }

    public final boolean isWall(int i, int j) {
        return i < 0 || j < 0 || i >= mapWidth || j >= mapHeight || map[j * mapWidth + i] != 0;
    }

    /** The object that blocks the cell (a closed door, Dr Jin, Ellen, a placed bomb), or null. */
    public final GameObject blockerAt(int i, int j) {
        for (int k = 0; k < objects.size(); k++) {
            GameObject gameobject = (GameObject) objects.elementAt(k);
            if (!gameobject.hidden && gameobject.gridX == i && gameobject.gridY == j && gameobject.isMovable())
                return gameobject;
        }
        return null;
    }

    public final GameObject guardAt(int i, int j) {
        for (int k = 0; k < objects.size(); k++) {
            GameObject gameobject = (GameObject) objects.elementAt(k);
            if (gameobject.imageIndex == 1 && !gameobject.hidden && gameobject.gridX == i && gameobject.gridY == j)
                return gameobject;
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

        for (int j = 0; j < mapWidth + mapHeight - 1; j++) {
            for (int k = 0; k < map.length; k++)
                if (map[k] != 0 && k % mapWidth + k / mapWidth == j)
                    g.drawImage(wall, cellX(k) - 16, cellY(k) + 8 - wall.getHeight(), 0);

            for (int l = 0; l < 2; l++)
                for (int i1 = 0; i1 < objects.size(); i1++) {
                    GameObject gameobject = (GameObject) objects.elementAt(i1);
                    if (!gameobject.hidden && gameobject.gridX + gameobject.gridY == j && (gameobject.imageIndex == 5) == (l == 0))
                        gameobject.paint(g, 0);
                }

        }
        for (int j1 = 0; j1 < objects.size(); j1++)
            ((GameObject) objects.elementAt(j1)).endFrame();

    }

    /** Draws the small map in the top right corner while it is switched on and unlocked. */
    public final void drawFront(Graphics g) {
        if (!Settings.smallMap || !Settings.smallMapUnlocked || map == null)
            return;
        int i = 236 - mapWidth * 4;
        g.setClip(0, 0, 240, 320);
        for (int j = 0; j < map.length; j++) {
            g.setColor(map[j] == 0 ? 0x303030 : 0x909090);
            g.fillRect(i + j % mapWidth * 4, 4 + j / mapWidth * 4, 4, 4);
        }
        for (int k = 0; k < objects.size(); k++) {
            GameObject gameobject = (GameObject) objects.elementAt(k);
            if (gameobject.hidden || (gameobject.imageIndex != 0 && gameobject.imageIndex != 1 && gameobject.imageIndex != 5))
                continue;
            g.setColor(gameobject.imageIndex == 0 ? 0x3060ff : gameobject.imageIndex == 1 ? 0x30c030 : 0x30e0e0);
            g.fillRect(i + gameobject.gridX * 4, 4 + gameobject.gridY * 4, 4, 4);
        }
    }

    private int cellX(int i) {
        return (i % mapWidth - i / mapWidth) * 16 + offsetX;
    }

    private int cellY(int i) {
        return (i % mapWidth + i / mapWidth) * 8 + offsetY;
    }
}
