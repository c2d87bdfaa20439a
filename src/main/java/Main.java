/*
 * Starts GameMain once, on a thread of its own, and keeps the SMS purchase page: GoSmsPage opens a
 * page, drawSmsPage lays it out and keyPressedSmsPage grants or refuses its offer and closes it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts GameMain and shows the SMS pages (0 activate the game, 1 open the challenge
 * levels, 2 skip this level) while showSms is set.
 */
public final class Main extends MIDlet {

    public static Main main;
    public static boolean showSms;
    private GameMain game;
    private int smsPage;
    private boolean smsRefused;
    private static final String SMS_TITLES[] = {
        "激活游戏", "挑战模式", "跳过此关"
    };
    private static final String SMS_OFFERS[] = {
        "激活完整版游戏，开启小地图等全部功能。", "开启全部挑战关卡。", "直接完成本关，进入下一关。"
    };

    protected final void startApp() {
        // startApp runs again after a pause, so a running game is kept.
        if (game != null)
            return;
        main = this;
        SaveData.loadSave();
        try {
            game = new GameMain();
        } catch (Exception e) {
            e.printStackTrace();
            notifyDestroyed();
            return;
        }
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static void logPaintError(Exception e) {
        System.out.println(new StringBuffer().append("paint: ").append(e).toString());
    }

    public final void GoSmsPage(int i) {
        smsPage = i;
        // Clears a refusal left from an earlier visit.
        smsRefused = false;
        showSms = true;
    }

    public final void drawSmsPage(Graphics g) {
        g.setClip(0, 0, 240, 320);
        game.drawBackdrop(g, 0, 0, SMS_TITLES[smsPage], true, (byte) 0);
        // drawText returns the lines it used: with lineHeight 14 and a two-line offer y becomes
        // 108; the prompt starts a line lower at 122, one prompt line makes y 122, so the refusal
        // sits at 150.
        int y = 80 + Settings.lineHeight * game.drawText(g, SMS_OFFERS[smsPage], 12, 80, (byte) 2, new int[] { 10679285, 6710886 }, 216, 10, false);
        y += Settings.lineHeight * game.drawText(g, "按左软键确认购买，按右软键返回。", 12, y + Settings.lineHeight, (byte) 2, new int[] { 10679285, 6710886 }, 216, 10, false);
        if (smsRefused)
            game.drawText(g, "尚未付费，购买未成功。", 12, y + Settings.lineHeight * 2, (byte) 2, new int[] { 15725074, 6710886 }, 216, 10, false);
        game.drawSoftKeys(g, "", "");
    }

    /**
     * Confirm checks the purchase record: paid grants the page's offer, unpaid says so. Back leaves the page.
     */
    public final void keyPressedSmsPage(int i, int j) {
        if (i == 8 || j == 6) {
            // SaveData.loadSave() answers whether the purchase is recorded; false keeps the page
            // open with the refusal line.
            if (!SaveData.loadSave()) {
                smsRefused = true;
                return;
            }
            showSms = false;
            switch (smsPage) {
            case 0:
                game.startGame();
                break;

            case 1:
                // Sets nextDeathLevel to the last index of Strings.missionNamesWithUnknown.
                game.nextDeathLevel = (byte) (Strings.missionNamesWithUnknown.length - 1);
                break;

            case 2:
                game.newRecord = true;
                game.onLevelWin();
                break;
            }
        } else if (j == 7) {
            showSms = false;
            // Backing out of page 0 sets state 3; other pages leave the state as it was.
            if (smsPage == 0)
                GameMain.state = 3;
        }
    }
}
