/*
 * Runs the whole game as a full-screen canvas driven by a screen code in the static `state` byte,
 * with `subState` choosing the phase inside gameplay. The run() loop repaints about every 50 ms;
 * paint() switches on `state` to draw the logos, loading screen, menus, level list, gameplay, win
 * and lose screens, dialogs, credits and notice pages, and keyPressed() switches on the same code
 * to move cursors and change `state`. Loading always goes through startLoading(), which sets state
 * 1 and a `loadMode`: drawLoading() animates, run() calls updateLoading() once a frame has been
 * drawn, and onLoadDone() picks the next screen from `loadMode`. Progress, settings, high scores
 * and the player name are kept in RmsHelper record stores, while fade, frame and digit images live
 * in static fields shared by the static drawing helpers.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The canvas is also the Runnable whose run() is the frame loop, so painting, input and per-frame
 * logic all share the fields below without any locking.
 */
public final class GameMain extends FullCanvas implements Runnable {
    /**
     * Screen code read by paint() and keyPressed(): -1 sound prompt, 0 logos, 1 loading, 2
     * gameplay, 3 main menu, 4 level intro, 5 lost, 6 won, 7 confirm dialog, 8 sub screen, 9 level
     * list, 12 credits, 13 cover, 14 fade to the next level, 15 closing text, 99 and 100 story
     * notices, 101 picture show, 102 step-limit notice.
     */
    public static byte state;
    /**
     * What the current load is for: 6 is the first start-up and 0 takes the same path, 2 loads a
     * level, 3 leads into the credits, and 5 returns to the main menu; updateLoading() and
     * onLoadDone() both switch on it.
     */
    private static byte loadMode;
    /**
     * Phase within state 2: 2 is free play with the player under key control, 4 runs the stage
     * script, 13 fades before the next level, and 14 slides the backdrop away before the level
     * starts.
     */
    public static byte subState;
    /**
     * True while the pause menu covers gameplay; drawGame() then draws the menu instead of the map
     * and keyPressed() sends keys to handleDialogKey().
     */
    public static boolean inMenu;
    /**
     * Set when the stage script starts and cleared when free play begins or a level is loaded.
     */
    public static boolean inGame;
    public Image background;
    /**
     * Refreshed from the Graphics on every paint so that the static drawFadeRect() can fill
     * translucent polygons with an alpha colour.
     */
    public static DirectGraphics directGraphics;
    /**
     * Once true, the stage phase stops repainting the map under the script; loadLevel() clears it
     * for each new level.
     */
    public boolean skipLevelDraw;
    public GameState gameState;
    public GameObject player;
    /**
     * Tip state: showTip() fills these, drawTip() opens the box by shrinking tipSlide and hides it
     * after about ten frames.
     */
    private boolean tipVisible;
    private String tipText;
    private byte tipTimer;
    public SoundManager sound;
    /**
     * Start-up logos and the number of frames each stays on screen, indexed together by logoIndex;
     * logoFrame counts frames for the current logo.
     */
    private Image[] logoImages;
    private int[] logoDurations;
    private byte logoIndex;
    private byte logoFrame;
    public Stage stage;
    private boolean hasMoreGame;
    public String[] menuItems;
    /**
     * Set by drawLoading(); run() does not call updateLoading() until at least one loading frame
     * has been drawn.
     */
    private boolean loaded;
    /**
     * True once the walking animation has reached its stop point; updateLoading() waits for it
     * before calling onLoadDone().
     */
    private boolean loadFinished;
    public Image[] loadingImages;
    public SpriteAnimation loadingAnim;
    private boolean exitConfirm;
    /**
     * Kind of confirm dialog in state 7: 0 asks about exiting or returning to the menu
     * (exitConfirm chooses the text), 1 asks before wiping saved progress.
     */
    public byte dialogType;
    /**
     * When true, backing out of a dialog or sub screen returns to gameplay (state 2) instead of
     * the main menu (state 3).
     */
    private boolean returnToMap;
    private Image coverImage;
    /**
     * Counter that run() wraps from 5 back to 0 after each frame.
     */
    private byte frameTick = 0;
    /**
     * Cover scroll positions that drawCover() steps down by one per frame and wraps from -240 to
     * 240; the cover image itself is drawn fixed at the origin.
     */
    private short scrollX;
    private short scrollY;
    /**
     * Main menu arrows move outward and back: arrowOffset runs 0 to 5 and back, with arrowDirOut
     * giving the direction.
     */
    public int arrowOffset;
    public boolean arrowDirOut;
    /**
     * Sub screen shown in state 8: 1 help, 2 settings, 3 about, 4 more games, 5 high scores, 6
     * name entry.
     */
    private byte subScreen;
    /**
     * Row selected in the main menu and in the pause menu; both screens reuse it, and openLevel()
     * resets it to 0.
     */
    private byte menuCursor;
    /**
     * Control scheme, saved under store "ctrl" key "value" as "0" for true and "1" for false; when
     * false remapDirection() rotates the direction keys.
     */
    public static boolean standardControls = true;
    /**
     * Row on the settings screen, 0 to 2; row 1 (small map) is skipped while the small map is
     * locked.
     */
    private byte settingsCursor;
    public PagedText helpText;
    public String[] pageLines;
    public String creditsText;
    private Image lifeIcon;
    private Image keyIcon;
    private byte tipSlide;
    /**
     * Blink flag flipped every 16 paints; blinking prompts are drawn only while it is false.
     */
    private boolean blinkOn;
    private byte blinkTimer;
    public boolean refreshNeeded;
    /**
     * Level-skip code entry: digits typed during gameplay are appended here, with cheatTime
     * marking the first key of the current attempt.
     */
    public StringBuffer cheatCode = new StringBuffer();
    public long cheatTime = 0L;
    public boolean cheatActive;
    /**
     * Set when a level is skipped by the code in story mode; onLevelWin() then does not enter a
     * high score.
     */
    public boolean newRecord;
    /**
     * Saved progress values read back by loadProgress(); nextDeathLevel is compared with the
     * chosen level in state 4 to decide whether the SMS page is shown first.
     */
    public byte nextDeathLevel = -1;
    public byte nextPlan = -1;
    /**
     * Level list scrolling: cursorPos is the highlighted row on screen, scrollPos the list index
     * of the top row, so the chosen entry is cursorPos + scrollPos.
     */
    private int cursorPos;
    private int scrollPos;
    private int selectedIndex;
    /**
     * Extra pixels between list rows, added to the line height in every list layout.
     */
    public byte itemGap = 4;
    public Image arrowImage;
    public Image fingerImage;
    public Image barImage;
    /**
     * Finger animation offset for the list cursor; cursor moves reset it to 0 so the finger opens
     * again, and drawFinger() grows it each frame.
     */
    public int slideOffset;
    /**
     * False while the finger is still opening; the list screens and the pause menu ignore keys
     * until it is true.
     */
    public boolean cursorAnimDone = true;
    /**
     * Index of the last visible list row, visibleRows - 1, set in initLayout().
     */
    private byte visibleMax = 0;
    /**
     * X position of the loading animation and its target; the animation stops half the sign width
     * (or 4 px) short of loadTarget.
     */
    public static int loadProgress;
    public static int loadTarget;
    public boolean initDone;
    /**
     * Upward scroll of the credits in pixels; updateLoading() sets it to 140 so the text starts at
     * y = 460 - 140 = 320, just below the screen.
     */
    private int creditsScroll;
    /**
     * showThanks switches the credits screen to the thank-you page; thanksDone is set once that
     * page has been drawn, and only then does fire leave it.
     */
    private boolean showThanks;
    private boolean thanksDone;
    public boolean dimScreen;
    /**
     * Highest story level the list lets the player choose; it starts at 15 but loadProgress()
     * replaces it with the saved value, which defaults to 0.
     */
    private byte unlockedPlan = 15;
    public boolean dialogShown;
    public static byte menuStep;
    /**
     * Lines per help page; the constructor recomputes it after initLayout() has overwritten it.
     */
    private static byte lineLimit = (byte)(214 / Settings.lineHeight);
    private boolean running = true;
    /**
     * Milliseconds run() sleeps after each frame.
     */
    private byte frameSleep = 50;
    /**
     * keyPressed() ignores every key while this is false; onLose() and onLevelWin() clear it until
     * the closing slide has finished.
     */
    private boolean inputEnabled;
    /**
     * Story level index, 0 to 16; levels 0, 6, 11 and 16 have no step count and no high-score row.
     */
    public byte currentLevel;
    public static Image shadowImage;
    public static Image tipImage;
    private Image buttonImage;
    /**
     * Offset for the gameplay arrow; it stays 0, so the arrow is drawn at (0, 311).
     */
    private int arrowSlide = 0;
    /**
     * Fade state shared by setFade() and drawFadeRect(): fadeColor carries the current alpha in
     * its top byte.
     */
    public static boolean fadeToBlack;
    public static boolean fadeEnabled;
    public static int fadeColor;
    private static Image numsImage;
    /**
     * Keeps the loading repaint thread running; updateLoading() clears it to end that thread.
     */
    public static boolean repaintLoop;
    public String closeText;
    public static Image frameImage;
    public boolean coverDrawn = false;
    private Image pointerImage;
    /**
     * Four quadrant origins as x,y pairs (top-left, top-right, bottom-left, bottom-right) for the
     * slide transitions, moved slideSpeed pixels per frame until slideProgress reaches
     * slideDistance.
     */
    private int[] slideCoords = new int[8];
    private int slideX;
    private int slideY;
    private int slideW;
    private int slideH;
    private int slideSpeed = 8;
    private int slideDistance;
    private int slideProgress;
    /**
     * Address read from an application property; when set, the main menu gains a more-games entry
     * whose last page opens this address.
     */
    public static String moreGameUrl;
    public Image[] moreGameImages;
    public Image moreGameArrow;
    public int moreGameArrowMoveX = 0;
    /**
     * More-games carousel: state 0 shows curMoreImg, state 1 slides to nextMoreImg in direction
     * moreGameDir, with moreGameArrowMoveX as the slide distance; moreGameShake and shakeDir make
     * the corner brackets wobble.
     */
    public int moreGameState = 0;
    public int moreGameDir = 0;
    public int curMoreImg = 0;
    public int nextMoreImg = 0;
    public int moreGameShake = 0;
    public boolean shakeDir;
    public PagedText notice;
    /**
     * Steps taken in the current level, or -1 on levels 0, 6, 11 and 16, which keep no count and
     * so enter no high score.
     */
    public short stepCount = -1;
    /**
     * Row of the high-score table for the current story level, skipping levels 0, 6, 11 and 16;
     * for example level 7 gives 7 - 2 = 5 and level 12 gives 12 - 3 = 9.
     */
    public int mapIndex;
    /**
     * High-score screen: scoreOffset and scoreCursor scroll the mission list, scoreMode 0 shows
     * the list and 1 the three entries of one mission.
     */
    public byte scoreOffset;
    public byte scoreCursor;
    public byte scoreMode;
    /**
     * Three best step counts per mission, lowest first, with matching names; insertScore() relies
     * on that order.
     */
    public short[][] scores = new short[Strings.missionNames.length][3];
    public String[][] scoreNames = new String[Strings.missionNames.length][3];
    /**
     * Default rank-one step count per mission; resetScores() builds the table from it, and death
     * mode allows this value plus 6 steps.
     */
    public final short[] baseScores = { 117, 59, 121, 95, 83, 105, 43, 62, 36, 79, 153, 31, 140 };
    public boolean scoreInserted;
    /**
     * Three-letter name being edited, starting as three copies of the first character of the name
     * alphabet.
     */
    public StringBuffer nameBuffer = new StringBuffer(new StringBuffer()
            .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".substring(0, 1))
            .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".substring(0, 1))
            .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".substring(0, 1)).toString());
    public String playerName;
    /**
     * Name entry: nameCursor is the letter slot being edited, charIndex that letter's position in
     * the alphabet.
     */
    public int nameCursor;
    public int charIndex;
    public int currentChar;
    public static Extras extras;
    public static BitmapFont bitmapFont = new BitmapFont();
    /**
     * Step budget shown during death-mode play, set by loadLevel().
     */
    public short maxSteps = 0;
    /**
     * 0 is the story mode using currentLevel and unlockedPlan, 1 the death mode using
     * deathModeLevel and deathModePlan.
     */
    public byte gameMode = 0;
    public byte deathModePlan = 0;
    public byte deathModeLevel = 0;
    /**
     * Picture show for death-mode entries 11 and 16: the images, whether a show is pending, when
     * it began, and which image is on screen.
     */
    public Image[] showImages;
    public boolean showActive;
    public long showStart;
    public byte showFrame;

    static {
        GameMain.moreGameUrl = null;
    }

    /**
     * Loads the backdrop and logo images and starts at state 0; any failure inside the try block
     * is only printed, leaving the logo fields possibly unset.
     */
    public GameMain() throws Exception {
        this.logoIndex = 0;
        this.logoFrame = 0;
        this.inputEnabled = true;
        this.stage = new Stage(this);
        // initLayout() sets list geometry that the level list, high scores and help pages depend
        // on, so it runs before any screen is drawn.
        this.initLayout();
        this.background = Image.createImage("/res/bg.png");
        try {
            this.logoImages = new Image[] { Image.createImage("/res/logo0.png"), Image.createImage("/res/logo1.png") };
            // Frames per logo, counted by paint() in state 0: the first logo for 30 repaints, the
            // second for 20.
            this.logoDurations = new int[] { 30, 20 };
            GameMain.state = 0;
            // The more-games setting needs the MIDlet to read application properties, so it is
            // read only when Main.main already exists.
            if (Main.main != null) {
                this.readMoreGameUrl();
            }
            // Overwrites the help-page line limit that initLayout() just set, returning it to 214
            // / lineHeight.
            GameMain.lineLimit = (byte)(214 / Settings.lineHeight);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives list sizes from the 240x320 screen and the font line height. With a line height of
     * 16 and itemGap 4: lineLimit = 320 / 16 - 4 = 16 and visibleRows = 320 / 20 - 4 = 12, so
     * visibleMax is 11.
     */
    private void initLayout() {
        GameMain.lineLimit = (byte)(320 / Settings.lineHeight - 4);
        GameMain.menuStep = (byte)((240 / Settings.baseFactor - 1) * 2);
        Settings.visibleRows = (byte)(320 / (Settings.lineHeight + this.itemGap) - 4);
        // Lists never show more than 17 rows, whatever the font height.
        if (Settings.visibleRows > 17) {
            Settings.visibleRows = 17;
        }
        this.visibleMax = (byte)(Settings.visibleRows - 1);
    }

    /**
     * Draws one frame for the current state; the states that advance animations (logos, loading,
     * credits, fades and slides) do so from here, so their speed follows the repaint rate.
     */
    public final void paint(final Graphics graphics) {
        // While the SMS page is open it takes over the whole screen.
        if (Main.showSms) {
            Main.main.drawSmsPage(graphics);
            return;
        }
        GameMain.directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Every screen is drawn with the small bold system font; widths measured with
        // Settings.font must agree with it.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        try {
            switch (GameMain.state) {
                // Sound prompt shown once after start-up loading; keyPressed() decides whether
                // music plays.
                case -1: {
                    this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                    this.drawText(graphics, Strings.msgSoundPrompt, 12, 160 - Settings.lineHeight, (byte)2, new int[] { 10679285, 6710886 }, 216, 10, false);
                    this.drawSoftKeys(graphics, "", "");
                    break;
                }
                case 0: {
                    // After the last logo, the images are dropped and the first load (mode 6)
                    // starts; the early return skips the blink update for this frame.
                    if (this.logoIndex >= this.logoImages.length) {
                        this.logoImages = null;
                        this.startLoading((byte)6);
                        return;
                    }
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 320);
                    final int x = (240 - this.logoImages[this.logoIndex].getWidth()) / 2;
                    final int y = (320 - this.logoImages[this.logoIndex].getHeight()) / 2;
                    graphics.drawImage(this.logoImages[this.logoIndex], x, y, 0);
                    // A logo moves on when its frame count passes its duration; a key press in
                    // state 0 also moves on at once by bumping logoIndex.
                    if (this.logoFrame >= this.logoDurations[this.logoIndex]) {
                        ++this.logoIndex;
                        this.logoFrame = 0;
                        break;
                    }
                    ++this.logoFrame;
                    break;
                }
                case 1: {
                    this.drawLoading(graphics);
                    break;
                }
                case 2: {
                    this.drawGame(graphics);
                    break;
                }
                case 3: {
                    this.drawMainMenu(graphics);
                    break;
                }
                // Level intro: the level name is shown, and in story mode a start prompt blinks
                // near the bottom.
                case 4: {
                    this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                    this.drawLevelName(graphics);
                    if (this.gameMode == 1) {
                        this.drawSoftKeys(graphics, "", "");
                        break;
                    }
                    // The prompt is wrapped once first only to count its lines, so it can be
                    // placed that many lines above the bottom edge.
                    final PagedText pagedText = new PagedText(Strings.promptStart, 216, Settings.lineHeight, 10, Settings.font, false);
                    if (!this.blinkOn) {
                        this.drawText(graphics, Strings.promptStart, 12, 320 - Settings.lineHeight * pagedText.lines.length - Settings.lineHeight / 2, (byte)2, new int[] { 10679285, 6710886 }, 216, 10, false);
                    }
                    break;
                }
                // Lost screen: drawSlideOut() first closes the four backdrop quadrants over the
                // level, then input is enabled again and the failure text and restart prompt are
                // drawn centred.
                case 5: {
                    if (this.drawSlideOut(graphics)) {
                        this.inputEnabled = true;
                        this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                        // Height of the two text lines plus a 10-pixel gap, used to centre them
                        // vertically.
                        final int blockHeight = Settings.lineHeight * 2 + 10;
                        final int top = (320 - blockHeight) / 2;
                        final int lines = this.drawText(graphics, Strings.msgTaskFailed, 12, top, (byte)1, new int[] { 10679285, 0 }, 216, 10, false);
                        final int next = top + Settings.lineHeight * lines;
                        this.drawText(graphics, Strings.msgRestartPrompt, 12, next, (byte)1, new int[] { 10679285, 0 }, 216, 10, false);
                        this.drawSoftKeys(graphics, "", "");
                        return;
                    }
                    break;
                }
                // Won screen: after the same closing slide, a framed box shows the success text,
                // the step count in story mode and, if a new high score was entered, a record
                // line, with the player portrait sitting above the box.
                case 6: {
                    if (this.drawSlideOut(graphics)) {
                        this.inputEnabled = true;
                        this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                        graphics.setClip(0, 0, 240, 320);
                        // The box height is summed from the wrapped height of each part. For
                        // example, with one-line texts and a line height of 16 on a counted level:
                        // 16 + (1 + 1) * 16 + 32 = 80, plus 16 more when a record was set.
                        int boxHeight = new PagedText(Strings.msgTaskDone, 128, Settings.lineHeight, 10, Settings.font, false).lines.length * Settings.lineHeight;
                        // Each PagedText here is built only to measure, so the collector is nudged
                        // between them to keep memory low.
                        System.gc();
                        Thread.yield();
                        if (this.stepCount != -1) {
                            boxHeight += (new PagedText("所用步数 :", 128, Settings.lineHeight, 10, Settings.font, false).lines.length + 1) * Settings.lineHeight + 32;
                        }
                        else {
                            boxHeight += 32;
                        }
                        System.gc();
                        Thread.yield();
                        if (this.scoreInserted) {
                            boxHeight += new PagedText("恭喜您创造新的记录！", 128, Settings.lineHeight, 10, Settings.font, false).lines.length * Settings.lineHeight;
                        }
                        System.gc();
                        Thread.yield();
                        int boxY = (320 - boxHeight) / 2;
                        // When a portrait exists, the box moves down by half its height so box and
                        // portrait together stay centred.
                        if (this.gameState != null && this.gameState.bubbleImages != null && this.player != null && this.gameState.bubbleImages[this.player.imageIndex] != null) {
                            boxY += this.gameState.bubbleImages[this.player.imageIndex].getHeight() / 2;
                        }
                        if (this.gameState != null && this.gameState.bubbleImages != null && this.player != null && this.gameState.bubbleImages[this.player.imageIndex] != null) {
                            graphics.drawImage(this.gameState.bubbleImages[this.player.imageIndex], 40, boxY - this.gameState.bubbleImages[this.player.imageIndex].getHeight(), 0);
                        }
                        drawFrame(graphics, 40, boxY, 160, boxHeight);
                        // Text starts 16 pixels inside the box (x 56 against the box edge at 40),
                        // and each following part is placed below the lines returned by the part
                        // before it.
                        final int doneLines = this.drawText(graphics, Strings.msgTaskDone, 56, boxY + 16, (byte)0, new int[] { 10679285, 10679285 }, 128, 10, false);
                        int stepLines = 0;
                        if (this.stepCount != -1 && this.gameMode == 0) {
                            stepLines = this.drawText(graphics, "所用步数 :", 56, boxY + 16 + doneLines * Settings.lineHeight, (byte)0, new int[] { 10679285, 10679285 }, 128, 10, false);
                            this.drawText(graphics, new StringBuffer().append("").append(this.stepCount).toString(), 56, boxY + 16 + (doneLines + stepLines) * Settings.lineHeight, (byte)0, new int[] { 15725074, 15725074 }, 128, 10, false);
                        }
                        if (this.scoreInserted && this.gameMode == 0) {
                            this.drawText(graphics, "恭喜您创造新的记录！", 56, boxY + 16 + (doneLines + stepLines + 1) * Settings.lineHeight, (byte)0, new int[] { 15725074, 15725074 }, 128, 10, false);
                        }
                        this.drawSoftKeys(graphics, "", null);
                        System.gc();
                        Thread.yield();
                        return;
                    }
                    break;
                }
                // Confirm dialogs: type 0 shows the exit or back-to-menu question depending on
                // exitConfirm, type 1 asks before deleting the save.
                case 7: {
                    switch (this.dialogType) {
                        case 0: {
                            this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                            if (this.exitConfirm) {
                                this.drawText(graphics, Strings.msgExitConfirm, 12, 160 - Settings.lineHeight, (byte)2, new int[] { 10679285, 6710886 }, 216, 10, false);
                                break;
                            }
                            this.drawText(graphics, Strings.msgMenuConfirm, 12, 160 - Settings.lineHeight, (byte)2, new int[] { 10679285, 6710886 }, 216, 10, false);
                            break;
                        }
                        case 1: {
                            this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                            this.drawText(graphics, "游戏记录将被删除，确定吗？", 12, 160 - Settings.lineHeight * 2, (byte)2, new int[] { 10679285, 6710886 }, 216, 10, false);
                            break;
                        }
                        default:
                            break;
                    }
                    this.drawSoftKeys(graphics, "", "");
                    break;
                }
                case 8: {
                    this.drawSubScreen(graphics);
                    break;
                }
                case 9: {
                    this.drawLevelSelect(graphics);
                    this.drawSoftKeys(graphics, "", "");
                    break;
                }
                // Credits: the combined credit lines scroll up 3 pixels per frame from the bottom,
                // then the thank-you page is shown with a fade.
                case 12: {
                    this.drawBackdrop(graphics, 0, 0, "", false, (byte)0);
                    if (this.showThanks) {
                        graphics.setClip(0, 0, 240, 320);
                        final String[] thanks;
                        int y;
                        // Without a thank-you text the height falls back to two rows.
                        if ((thanks = Strings.thanksMessage) != null) {
                            y = (320 - thanks.length * (Settings.lineHeight + 2)) / 2;
                        }
                        else {
                            y = (320 - 2 * (Settings.lineHeight + 2)) / 2;
                        }
                        for (int i = 0; i < thanks.length; ++i) {
                            final int lines = this.drawText(graphics, thanks[i], 24, y, (byte)2, new int[] { 10679285, 6710886 }, 192, 10, false);
                            y += Settings.lineHeight * lines;
                        }
                        this.drawSoftKeys(graphics, "", null);
                        this.thanksDone = true;
                        return;
                    }
                    graphics.setClip(0, 0, 240, 320);
                    final String[] creditsLines = Strings.getCreditsLines();
                    // The text top starts at 460 - 140 = 320 and moves up as creditsScroll grows.
                    final int y = 460 - this.creditsScroll;
                    boolean finished = false;
                    final PagedText pagedText = new PagedText(creditsLines, 192, Settings.lineHeight, 100, Settings.font, false);
                    pagedText.setShadow((byte)3, 10679285, -1, 0);
                    pagedText.paint(graphics, 24, y);
                    final int lineHeight = Settings.lineHeight;
                    // the credits have scrolled fully past the top of the screen
                    if (y < -(pagedText.lines.length * lineHeight + 140)) {
                        finished = true;
                    }
                    if (!finished) {
                        this.creditsScroll += 3;
                        break;
                    }
                    // After the scroll, the next frames draw the thank-you page instead, and
                    // setFade() prepares a fade to black.
                    this.showThanks = true;
                    setFade(true, 0);
                    break;
                }
                // Cover screen after the sound prompt, with a blinking continue prompt near the
                // bottom.
                case 13: {
                    this.drawCover(graphics);
                    final PagedText pagedText = new PagedText(Strings.promptContinue, 192, Settings.lineHeight, 10, Settings.font, false);
                    final int lineHeight = Settings.lineHeight;
                    if (!this.blinkOn) {
                        this.drawText(graphics, Strings.promptContinue, 24, 320 - pagedText.lines.length * lineHeight - lineHeight / 2, (byte)2, new int[] { 10679285, 0 }, 192, 10, false);
                    }
                    break;
                }
                case 14: {
                    // Fade overlay between levels; when it completes, the next level begins
                    // loading.
                    if (drawFadeRect(graphics, 0, 0, 240, 320)) {
                        this.continueLevel();
                    }
                    break;
                }
                // Closing text over the map in a black band along the bottom, as tall as the
                // wrapped text plus 5 pixels.
                case 15: {
                    this.gameState.drawBack(graphics);
                    final PagedText pagedText = new PagedText(this.closeText, 230, Settings.lineHeight, 10, Settings.font, false);
                    pagedText.setShadow((byte)0, 16776960, 0, 0);
                    final int height = pagedText.lines.length * Settings.lineHeight + 5;
                    final int textY = 320 - height + 5;
                    graphics.setColor(0);
                    graphics.fillRect(0, 320 - height, 240, height);
                    pagedText.paint(graphics, 5, textY);
                    this.drawSoftKeys(graphics, "", null);
                    break;
                }
                // Story notice before the first level (99) and after the last (100); keyPressed()
                // pages through it with navigate().
                case 99: {
                    this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                    this.notice.paint(graphics, 24, 53);
                    this.drawSoftKeys(graphics, "", null);
                    break;
                }
                case 100: {
                    this.drawBackdrop(graphics, 0, 0, "", false, (byte)0);
                    if (this.notice != null) {
                        this.notice.paint(graphics, 24, 53);
                    }
                    this.drawSoftKeys(graphics, "", null);
                    break;
                }
                case 101: {
                    this.drawShow(graphics);
                    break;
                }
                case 102: {
                    this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
                    this.drawText(graphics, "需要在限定步数内完成任务。", 12, 160 - Settings.lineHeight * 2, (byte)2, new int[] { 10679285, 6710886 }, 216, 10, false);
                    this.drawSoftKeys(graphics, "", null);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {
            Main.logPaintError(ex);
            ex.printStackTrace();
        }
        // Blink phase flips every 16 paints, so a blinking prompt is hidden for 16 frames and
        // shown for 16.
        if (this.blinkTimer >= 16) {
            this.blinkTimer = 0;
            this.blinkOn = !this.blinkOn;
        }
        ++this.blinkTimer;
    }

    /**
     * Draws wrapped text in one of three looks and returns its line count, so callers can stack
     * blocks: style 0 is one colour, style 1 adds a black copy one pixel down and right, style 2
     * uses two colours through drawStyledText(). Any other style draws nothing and returns 1.
     */
    public final int drawText(final Graphics graphics, final String text, final int x, final int y, final byte style, final int[] colors, final int width, final int linesPerPage, final boolean useScroller) {
        int lines = 1;
        switch (style) {
            case 0: {
                lines = drawShadowText(graphics, text, x, y, colors[0], false, width, linesPerPage, Settings.font, (byte)3, useScroller);
                break;
            }
            case 1: {
                lines = drawShadowText(graphics, text, x, y, colors[0], true, width, linesPerPage, Settings.font, (byte)3, useScroller);
                break;
            }
            case 2: {
                lines = drawStyledText(graphics, text, x, y, colors[0], colors[1], true, width, linesPerPage, Settings.font, 3, useScroller);
                break;
            }
            default:
                break;
        }
        return lines;
    }

    /**
     * Draws the loading scene: a ground strip tiled across the bottom, a sign at the right, and an
     * animation that walks right 3 pixels per frame until it reaches the sign. Each call records
     * that a frame was drawn and whether the walk is done, which run() and updateLoading() use to
     * time onLoadDone().
     */
    private void drawLoading(final Graphics graphics) {
        int limit;
        // The stop point is half the sign's width before loadTarget; on the first frame the images
        // are not loaded yet, so loadTarget - 4 is used.
        if (this.loadingImages != null) {
            limit = GameMain.loadTarget - this.loadingImages[1].getWidth() / 2;
        }
        else {
            limit = GameMain.loadTarget - 4;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Loading images are created on the first frame of each load and released by
        // releaseLoading() in onLoadDone(); a missing file leaves its slot null.
        if (this.loadingImages == null) {
            this.loadingImages = new Image[2];
            for (int i = 0; i < this.loadingImages.length; ++i) {
                try {
                    this.loadingImages[i] = Image.createImage(new StringBuffer().append("/res/loading").append(i).append(".png").toString());
                }
                catch (IOException ex) {}
            }
            this.loadingAnim = new SpriteAnimation("/res/loading.dat", "/res/loading.png");
        }
        final int groundY = 304 - this.loadingImages[0].getHeight();
        final int signX = 234 - this.loadingImages[1].getWidth();
        final int signY = groundY - 36;
        final int width = this.loadingImages[0].getWidth();
        final int animX = GameMain.loadProgress;
        final int animY = groundY + 6;
        // One extra tile covers the part left over when 240 is not a multiple of the tile width.
        for (int i = 0; i < 240 / width + 1; ++i) {
            graphics.drawImage(this.loadingImages[0], i * width, groundY, 0);
        }
        graphics.drawImage(this.loadingImages[1], signX, signY, 0);
        if (GameMain.loadProgress < limit) {
            this.loadingAnim.draw(graphics, animX, animY);
        }
        // The start-up load shows the game title; a level load shows the level name.
        if (GameMain.loadMode == 6) {
            final int y = 160 - Settings.lineHeight * 2;
            final int lines = this.drawText(graphics, Strings.gameTitle, 12, y, (byte)2, new int[] { 10679285, 0 }, 216, 10, false);
            final int next = y + Settings.lineHeight * lines;
            this.drawText(graphics, "2009-2015", 0, next + Settings.lineHeight * lines, (byte)2, new int[] { 10679285, 0 }, 240, 10, false);
        }
        else if (GameMain.loadMode == 2) {
            this.drawLevelName(graphics);
        }
        // Progress grows by 3 and is clamped to the limit. With a limit of 200 it runs 0, 3, ...,
        // 198 and then 200, where loadFinished becomes true.
        if (GameMain.loadProgress < limit) {
            if (GameMain.loadProgress + 3 <= limit) {
                GameMain.loadProgress += 3;
            }
            else {
                GameMain.loadProgress = limit;
            }
        }
        this.loadFinished = (GameMain.loadProgress >= limit);
        this.loaded = true;
    }

    /**
     * Drops the loading images and animation once a load ends, then nudges the collector.
     */
    private void releaseLoading() {
        if (this.loadingImages != null) {
            for (int i = 0; i < this.loadingImages.length; ++i) {
                this.loadingImages[i] = null;
            }
            this.loadingImages = null;
        }
        this.loadingAnim = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Opens the confirm dialog (state 7); returnToMap decides where cancelling goes.
     */
    private void openDialog(final boolean returnToMap, final boolean exitConfirm, final byte dialogType) {
        this.exitConfirm = exitConfirm;
        this.returnToMap = returnToMap;
        GameMain.state = 7;
        this.dialogType = dialogType;
    }

    /**
     * Opens a sub screen and prepares its text: help and about get a PagedText split into pages of
     * lineLimit lines.
     */
    private void openSubScreen(final boolean returnToMap, final byte subScreen) {
        this.subScreen = subScreen;
        GameMain.state = 8;
        this.returnToMap = returnToMap;
        this.settingsCursor = 0;
        this.pageLines = null;
        this.creditsText = null;
        if (this.subScreen == 1) {
            this.pageLines = Strings.helpTexts;
        }
        else if (this.subScreen == 3) {
            this.pageLines = Strings.creditsLines;
        }
        // For the about page, the second-to-last credit line is replaced by the MIDlet-Version
        // property; since pageLines refers to the array in Strings, that array itself is changed.
        if (this.pageLines != null || this.creditsText != null) {
            if (this.subScreen == 1) {
                this.helpText = new PagedText(this.pageLines, 216, Settings.lineHeight, GameMain.lineLimit, Settings.font, false);
                this.helpText.setShadow((byte)0, 10679285, 997176, 0);
                return;
            }
            if (this.subScreen == 3) {
                if (this.pageLines != null) {
                    this.pageLines[this.pageLines.length - 2] = Main.main.getAppProperty("MIDlet-Version");
                }
                else {
                    this.creditsText = new StringBuffer().append(this.creditsText).append(Main.main.getAppProperty("MIDlet-Version")).append("\n(c) 2007 Sample Studio.").toString();
                }
                this.helpText = new PagedText(this.pageLines, 216, Settings.lineHeight, GameMain.lineLimit, Settings.font, false);
                this.helpText.setShadow((byte)3, 10679285, 997176, 0);
            }
        }
    }

    /**
     * Marks that the cover has been shown, which resumeMusic() checks, and draws the cover image.
     */
    private void drawCover(final Graphics graphics) {
        this.coverDrawn = true;
        --this.scrollX;
        --this.scrollY;
        if (this.scrollX <= -240) {
            this.scrollX = 240;
        }
        if (this.scrollY <= -240) {
            this.scrollY = 240;
        }
        graphics.drawImage(this.coverImage, 0, 0, 0);
    }

    /**
     * Main menu: shows one item at a time between two arrows that pulse outward by up to 5 pixels;
     * the item list depends on whether the more-games entry exists.
     */
    private void drawMainMenu(final Graphics graphics) {
        this.drawCover(graphics);
        if (!this.hasMoreGame) {
            this.menuItems = Strings.mainMenuItems;
        }
        else {
            this.menuItems = Strings.mainMenuWithMore;
        }
        final int width = Settings.font.stringWidth(this.menuItems[this.menuCursor]);
        final int lineHeight = Settings.lineHeight;
        // Arrows sit 9 pixels outside the centred label on each side; arrowY centres an
        // 11-pixel-tall arrow on the label row.
        final int arrowX = (240 - width) / 2 - 9;
        final int arrowY = 320 - lineHeight * 2 + lineHeight / 2 + (lineHeight - 11) / 2;
        this.drawArrow(graphics, arrowX - this.arrowOffset, arrowY, 0);
        this.drawArrow(graphics, arrowX + width + 9 + this.arrowOffset, arrowY, 3);
        this.drawText(graphics, this.menuItems[this.menuCursor], 0, 320 - lineHeight * 2 + lineHeight / 2, (byte)0, new int[] { 10679285, -14277081 }, 240, 10, false);
        this.drawSoftKeys(graphics, "", "");
        // Triangle wave for the arrows: 0, 1, ..., 5, then back down to 0, one step per frame.
        if (this.arrowDirOut) {
            if (this.arrowOffset < 5) {
                ++this.arrowOffset;
                return;
            }
            this.arrowDirOut = false;
            return;
        }
        if (this.arrowOffset > 0) {
            --this.arrowOffset;
            return;
        }
        this.arrowDirOut = true;
    }

    /**
     * Clears to black and tiles the backdrop from offset (x, y); with bars it covers the top and
     * bottom 53 pixels in black and draws the title centred in the top bar. The slide transitions
     * pass shifted offsets so each quadrant shows the matching part of the full backdrop.
     */
    public final void drawBackdrop(final Graphics graphics, final int x, final int y, final String text, final boolean bars, final byte align) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.background == null) {
            return;
        }
        // One extra tile in each direction covers partial tiles at the right and bottom edges.
        for (int i = 0; i < 240 / this.background.getWidth() + 1; ++i) {
            for (int j = 0; j < 320 / this.background.getHeight() + 1; ++j) {
                graphics.drawImage(this.background, x + i * this.background.getWidth(), y + j * this.background.getHeight(), 0);
            }
        }
        if (bars) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 53);
            graphics.fillRect(0, 267, 240, 53);
            drawStyledText(graphics, text, 2, 26 - Settings.lineHeight / 2, 10679285, 997176, true, 236, 10, Settings.font, align, false);
        }
    }

    /**
     * Pause menu over the backdrop: rows lineHeight + 4 apart, centred in 240 pixels and moved
     * down 15, with the opening finger on the selected row.
     */
    private void drawPauseMenu(final Graphics graphics) throws Exception {
        this.drawBackdrop(graphics, 0, 0, "", true, (byte)0);
        final int rowHeight = Settings.lineHeight + 4;
        int y = (240 - rowHeight * Strings.pauseMenuItems.length) / 2 + 15;
        // The finger animation result gates input through cursorAnimDone until it has finished
        // opening.
        this.cursorAnimDone = this.drawFinger(graphics, 60, y + this.menuCursor * rowHeight + 1);
        for (int i = 0; i < Strings.pauseMenuItems.length; ++i) {
            if (i == this.menuCursor) {
                this.drawText(graphics, Strings.pauseMenuItems[i], 75, y + 3, (byte)0, new int[] { 10679285, 10679285 }, 90, 10, false);
            }
            else {
                this.drawText(graphics, Strings.pauseMenuItems[i], 75, y + 3, (byte)2, new int[] { 997176, 9276813 }, 90, 10, false);
            }
            y += rowHeight;
        }
        this.drawSoftKeys(graphics, "", "");
    }

    /**
     * Draws the sub screen chosen by subScreen under a titled backdrop; help and about show page
     * arrows above and below while more pages exist.
     */
    private void drawSubScreen(final Graphics graphics) throws Exception {
        String title = "";
        switch (this.subScreen) {
            case 1: {
                title = "帮助";
                break;
            }
            case 2: {
                title = "设置";
                break;
            }
            case 3: {
                title = "关于";
                break;
            }
            default:
                break;
        }
        this.drawBackdrop(graphics, 0, 0, title, true, (byte)0);
        switch (this.subScreen) {
            case 1:
            case 3: {
                if (this.helpText.currentPage > 0) {
                    this.drawArrow(graphics, 115, 44, 2);
                }
                if (this.helpText.currentPage < this.helpText.pageCount - 1) {
                    this.drawArrow(graphics, 115, 267, 1);
                }
                if (this.helpText != null) {
                    this.helpText.paint(graphics, 12, 56);
                }
                this.drawSoftKeys(graphics, null, "");
                return;
            }
            case 2: {
                // Settings rows are stacked by the line count each one returns; the small-map row
                // gives 0 lines while it is locked, so the sound row moves up into its place.
                int y = 63;
                int lines = 1;
                graphics.setClip(0, 0, 240, 320);
                for (int i = 0; i < 3; ++i) {
                    switch (i) {
                        case 0: {
                            lines = drawStyledText(graphics, new StringBuffer().append("方向控制：  ").append(GameMain.standardControls ? "方案1" : "方案2").toString(), 10, y, (i == this.settingsCursor) ? 6710886 : 997176, (i == this.settingsCursor) ? 10679285 : 9276813, true, 220, y, Settings.font, 3, false);
                            break;
                        }
                        case 1: {
                            if (Settings.smallMapUnlocked) {
                                lines = drawStyledText(graphics, new StringBuffer().append("小地图：  ").append(Settings.smallMap ? "开" : "关").toString(), 10, y, (i == this.settingsCursor) ? 6710886 : 997176, (i == this.settingsCursor) ? 10679285 : 9276813, true, 220, y, Settings.font, 3, false);
                                break;
                            }
                            lines = 0;
                            break;
                        }
                        case 2: {
                            if (Settings.smallMapUnlocked) {
                                lines = drawStyledText(graphics, new StringBuffer().append("声音：  ").append(SoundManager.muted ? "关" : "开").toString(), 10, y, (i == this.settingsCursor) ? 6710886 : 997176, (i == this.settingsCursor) ? 10679285 : 9276813, true, 220, y, Settings.font, 3, false);
                                break;
                            }
                            lines = drawStyledText(graphics, new StringBuffer().append("声音：  ").append(SoundManager.muted ? "关" : "开").toString(), 10, y, (i == this.settingsCursor) ? 6710886 : 997176, (i == this.settingsCursor) ? 10679285 : 9276813, true, 220, y, Settings.font, 3, false);
                            break;
                        }
                        default:
                            break;
                    }
                    y += Settings.lineHeight * lines;
                }
                // While the control row is selected, two hint lines show which keys move the
                // player toward each diagonal under the current scheme.
                if (this.settingsCursor == 0) {
                    final int hintY = y + (Settings.lineHeight + 2);
                    final int hintLines = drawStyledText(graphics, new StringBuffer().append("左上：").append(GameMain.standardControls ? "2" : "4").append(" ").append("右上：").append(GameMain.standardControls ? "6" : "2").toString(), 10, hintY, 6710886, 10679285, true, 220, 10, Settings.font, 3, false);
                    final int nextY = hintY + Settings.lineHeight * hintLines;
                    drawStyledText(graphics, new StringBuffer().append("左下：").append(GameMain.standardControls ? "4" : "8").append(" ").append("右下：").append(GameMain.standardControls ? "8" : "6").toString(), 10, nextY, 6710886, 10679285, true, 220, 10, Settings.font, 3, false);
                }
                this.drawSoftKeys(graphics, "", "");
                return;
            }
            case 4: {
                this.drawMoreGame(graphics);
                return;
            }
            case 5: {
                this.drawHighScore(graphics);
                return;
            }
            case 6: {
                this.drawNameEntry(graphics);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the main menu and saves saveCount 1, which also unlocks the small-map setting through
     * saveSettings().
     */
    public final void startGame() {
        GameMain.state = 3;
        Settings.saveCount = 1;
        saveSettings();
    }

    /**
     * Keys for sub screens (state 8). Key 7 leaves any sub screen except high scores, which
     * handles key 7 itself to step back from the detail view.
     */
    private void handleMenuKey(final int keyCode, final int gameAction) {
        if (keyCode == 7 && this.subScreen != 5) {
            GameMain.state = (this.returnToMap ? (byte)2 : (byte)3);
            return;
        }
        switch (this.subScreen) {
            case 0:
            case 1:
            case 3: {
                // Help and about page with up and down; subScreen 0 is also routed here.
                if (this.helpText != null) {
                    this.helpText.navigate(keyCode, gameAction, (byte)1);
                    return;
                }
                break;
            }
            case 2: {
                // Up and down move the settings cursor within 0 to 2; while the small map is
                // locked, row 1 is stepped over. For example, down from row 0 gives 1 and then 2
                // at once.
                if (gameAction != 8 && keyCode != 6) {
                    if (gameAction == 1) {
                        if (this.settingsCursor > 0) {
                            --this.settingsCursor;
                        }
                        if (!Settings.smallMapUnlocked && this.settingsCursor == 1) {
                            --this.settingsCursor;
                            return;
                        }
                        break;
                    }
                    if (gameAction == 6) {
                        if (this.settingsCursor < 2) {
                            ++this.settingsCursor;
                        }
                        if (!Settings.smallMapUnlocked && this.settingsCursor == 1) {
                            ++this.settingsCursor;
                            return;
                        }
                    }
                    break;
                }
                // Fire or key 6 changes the selected setting; the control and small-map choices
                // are saved as "0" or "1" straight away.
                switch (this.settingsCursor) {
                    case 0: {
                        GameMain.standardControls = !GameMain.standardControls;
                        saveRecord("ctrl", "value", GameMain.standardControls ? "0" : "1");
                        return;
                    }
                    case 1: {
                        if (Settings.smallMapUnlocked) {
                            Settings.smallMap = !Settings.smallMap;
                            saveRecord("ctrl", "smap", Settings.smallMap ? "0" : "1");
                        }
                        break;
                    }
                    case 2: {
                        toggleMute();
                        this.resumeMusic();
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            case 4: {
                this.handleMoreGameKey(gameAction);
                return;
            }
            // High-score keys wait for the finger animation, like the level list.
            case 5: {
                if (!this.cursorAnimDone) {
                    return;
                }
                this.handleHighScoreKey(keyCode, gameAction);
                return;
            }
            case 6: {
                this.handleNameKey(keyCode, gameAction);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pause menu keys: key 7 resumes play; fire or key 6 selects 0 resume, 1 restart the level, 2
     * help, 3 settings, 4 confirm returning to the menu, 5 confirm exit; up and down wrap round
     * the list.
     */
    private void handleDialogKey(final int keyCode, final int gameAction) throws Exception {
        // Resetting the finger offset replays its opening animation on the new row.
        this.slideOffset = 0;
        if (gameAction == 7) {
            GameMain.inMenu = false;
            return;
        }
        if (gameAction == 8 || keyCode == 6) {
            switch (this.menuCursor) {
                case 0: {
                    GameMain.inMenu = false;
                    return;
                }
                case 1: {
                    this.startLoading((byte)2);
                    return;
                }
                case 2: {
                    this.openSubScreen(true, (byte)1);
                    return;
                }
                case 3: {
                    this.openSubScreen(true, (byte)2);
                    return;
                }
                case 4: {
                    this.openDialog(true, false, (byte)0);
                    return;
                }
                case 5: {
                    this.openDialog(true, true, (byte)0);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        switch (gameAction) {
            case 1: {
                if (this.menuCursor > 0) {
                    --this.menuCursor;
                    return;
                }
                this.menuCursor = (byte)(Strings.pauseMenuItems.length - 1);
                return;
            }
            case 6: {
                if (this.menuCursor < Strings.pauseMenuItems.length - 1) {
                    ++this.menuCursor;
                    return;
                }
                this.menuCursor = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws gameplay by phase unless the pause menu is open; the tip box is drawn over every
     * phase.
     */
    private void drawGame(final Graphics graphics) throws Exception {
        if (GameMain.inMenu) {
            this.drawPauseMenu(graphics);
            return;
        }
        switch (GameMain.subState) {
            // Free play: map back layer, lives and key icons, then the front layer over the player
            // area.
            case 2: {
                this.gameState.drawBack(graphics);
                this.drawHud(graphics);
                this.gameState.drawFront(graphics);
                // Death mode shows the step budget at the bottom centre, except on entries 3, 7,
                // 11 and 16, which are not step-limited stages.
                if (this.gameMode == 1 && this.deathModeLevel != 3 && this.deathModeLevel != 7 && this.deathModeLevel != 11 && this.deathModeLevel != 16) {
                    final int lineHeight = Settings.lineHeight;
                    graphics.setClip(0, 0, 240, 320);
                    this.drawText(graphics, new StringBuffer().append("").append(this.maxSteps).toString(), 0, 320 - lineHeight, (byte)2, new int[] { 9276813, 10679285 }, 240, 10, false);
                }
                this.drawArrow(graphics, this.arrowSlide, 311 - this.arrowSlide, 1);
                // In story mode a red skip label is drawn at the bottom right; the matching keys
                // (35 or 7) open SMS page 2 in keyPressed().
                if (this.gameMode == 0) {
                    graphics.setColor(16711680);
                    graphics.drawString("跳关", 240 - Settings.font.stringWidth("跳关"), 320 - Settings.lineHeight, 0);
                }
                break;
            }
            // Script phase: the map stays visible under the black bars until skipLevelDraw is set,
            // then the stage draws its content.
            case 4: {
                if (!this.skipLevelDraw) {
                    this.gameState.drawBack(graphics);
                }
                drawTopBar(graphics, 40);
                this.stage.draw(graphics);
                break;
            }
            case 13: {
                if (this.dimScreen) {
                    drawTopBar(graphics, 40);
                }
                // Fade phase: when the fade completes, the next level loads and dimScreen is
                // cleared.
                if (drawFadeRect(graphics, 0, 40, 240, 240)) {
                    this.nextAfterFade();
                }
                break;
            }
            // Slide phase after startFade(): the backdrop quadrants slide away from the map; when
            // done the stage script starts at entry 0.
            case 14: {
                this.gameState.drawBack(graphics);
                if (this.drawSlideIn(graphics)) {
                    this.startLevelAt(0);
                }
                break;
            }
            default:
                break;
        }
        this.drawTip(graphics);
    }

    /**
     * Lives as an icon plus digits, and a key icon when the player holds any key; nothing is drawn
     * for zero.
     */
    private void drawHud(final Graphics graphics) {
        if (this.player.lives > 0) {
            graphics.drawImage(this.lifeIcon, 5, 5, 0);
            drawDigits(graphics, new StringBuffer().append(this.player.lives).append("").toString(), 25, 5, 0);
        }
        if (this.player.keys > 0) {
            graphics.drawImage(this.keyIcon, 45, 2, 0);
        }
    }

    /**
     * Starts a tip: the box opens over the next frames and closes after about ten.
     */
    public final void showTip(final String tipText) {
        this.tipVisible = true;
        this.tipTimer = 0;
        this.tipText = tipText;
        this.tipSlide = 10;
    }

    /**
     * Tip box width is the text width plus 8, at most 160, with a 10% side margin for the text.
     * The box starts 10 pixels smaller at top and bottom and grows 4 per frame (10, 6, 2, -2);
     * only once the slide value is no longer positive is the text painted and the slide set to 0.
     */
    private void drawTip(final Graphics graphics) {
        if (this.tipVisible) {
            int width;
            if ((width = Settings.font.stringWidth(this.tipText) + 8) > 160) {
                width = 160;
            }
            final int margin = width / 10;
            final PagedText pagedText = new PagedText(this.tipText, width - margin * 2, Settings.lineHeight, 10, Settings.font, false);
            pagedText.setShadow((byte)3, 10679285, -1, 0);
            final int lineHeight = Settings.lineHeight;
            final int height = pagedText.lines.length * lineHeight + 10;
            graphics.setClip(0, 0, 240, 320);
            drawFrame(graphics, 4, 2 + this.tipSlide, width, height - this.tipSlide * 2);
            // The tip is hidden after its eleventh frame, counted from showTip().
            if (this.tipTimer >= 10) {
                this.tipVisible = false;
            }
            ++this.tipTimer;
            if (this.tipSlide > 0) {
                this.tipSlide -= 4;
                return;
            }
            pagedText.paint(graphics, 4 + margin, 9);
            this.tipSlide = 0;
        }
    }

    /**
     * Under the second scheme the direction keys are rotated: up becomes right, left becomes up,
     * right becomes down, down becomes left. So key 4 in scheme 2 acts as key 2 does in scheme 1,
     * as the settings hints state. Other actions pass through unchanged.
     */
    private int remapDirection(final int gameAction) {
        int direction = gameAction;
        if (!GameMain.standardControls) {
            switch (gameAction) {
                case 1: {
                    direction = 5;
                    break;
                }
                case 2: {
                    direction = 1;
                    break;
                }
                case 5: {
                    direction = 6;
                    break;
                }
                case 6: {
                    direction = 2;
                    break;
                }
                default:
                    break;
            }
        }
        return direction;
    }

    /**
     * Stops music, creates the player from the game state and hands control to the player.
     */
    public final void startLevel() {
        this.stopMusic();
        this.player = this.gameState.createPlayer((byte)0);
        this.enterGame();
    }

    /**
     * Black band of the given height at the top and the fixed 53-pixel band at the bottom, each
     * edged with a grey line; the return value is always true.
     */
    private static boolean drawTopBar(final Graphics graphics, final int height) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, height);
        graphics.fillRect(0, 267, 240, 53);
        graphics.setColor(6710886);
        graphics.drawLine(0, height, 240, height);
        graphics.drawLine(0, 267, 240, 267);
        return true;
    }

    /**
     * Begins free play unless the level has already been lost (state 5), in which case the lost
     * screen stays.
     */
    private void enterGame() {
        GameMain.inGame = false;
        if (GameMain.state == 5) {
            return;
        }
        GameMain.state = 2;
        GameMain.subState = 2;
        this.player.begin();
    }

    /**
     * Canvas callback when shown again: music resumes except on the win screen, where the win
     * jingle may be playing.
     */
    public final void showNotify() {
        if (GameMain.state != 6) {
            this.resumeMusic();
        }
    }

    /**
     * Canvas callback when hidden: gameplay opens the pause menu, and sound stops except on the
     * win screen.
     */
    public final void hideNotify() {
        switch (GameMain.state) {
            case 2: {
                this.pauseIfRunning();
                break;
            }
            default:
                break;
        }
        if (GameMain.state != 6 && this.sound != null) {
            this.sound.stop();
        }
    }

    private void pauseIfRunning() {
        if (GameMain.state == 2) {
            GameMain.inMenu = true;
            this.stopMusic();
        }
    }

    /**
     * Main key handler. Input is ignored while disabled, and also during a running stage script
     * unless its mode is 0 or 28 or the pause menu is open; key codes are made positive before
     * mapping to actions.
     */
    public final void keyPressed(final int keyCode) {
        if (!this.inputEnabled) {
            return;
        }
        if (GameMain.state == 2 && GameMain.subState == 4 && this.stage.mode != 28 && this.stage.mode != 0 && !GameMain.inMenu) {
            return;
        }
        final int absKey = Math.abs(keyCode);
        final int gameAction = this.getGameAction(absKey);
        System.out.println(new StringBuffer().append("keyCOde :").append(absKey).toString());
        // While the SMS page is shown it receives every key.
        if (Main.showSms) {
            Main.main.keyPressedSmsPage(gameAction, absKey);
            return;
        }
        try {
            switch (GameMain.state) {
                case -1: {
                    // Sound prompt: fire or key 6 turns sound on and starts the title music
                    // looping; key 7 mutes. Both go to the cover.
                    if (gameAction != 8 && absKey != 6) {
                        if (absKey == 7) {
                            SoundManager.muted = true;
                            GameMain.state = 13;
                            return;
                        }
                        return;
                    }
                    SoundManager.muted = false;
                    this.sound.play(0, -1);
                    GameMain.state = 13;
                    return;
                }
                // Any key skips the current logo.
                case 0: {
                    ++this.logoIndex;
                    this.logoFrame = 0;
                    return;
                }
                case 2: {
                    // Key 6 during play resets the menu row and opens the pause menu.
                    if (!GameMain.inMenu && isBackKey(absKey)) {
                        this.menuCursor = 0;
                        this.pauseIfRunning();
                        return;
                    }
                    if (GameMain.inMenu) {
                        if (!this.cursorAnimDone) {
                            return;
                        }
                        this.handleDialogKey(absKey, gameAction);
                        return;
                    }
                    switch (GameMain.subState) {
                        case 2: {
                            // Keys 35 and 7 open the SMS skip page in story mode; every other key
                            // goes to the player with the direction remapped for the control
                            // scheme.
                            if (absKey != 35 && absKey != 7) {
                                final int direction = this.remapDirection(gameAction);
                                this.player.onKey(absKey, direction);
                                break;
                            }
                            if (!GameMain.inMenu && this.gameMode == 0) {
                                Main.main.GoSmsPage(2);
                            }
                            return;
                        }
                        case 4: {
                            this.stage.onKey(absKey, gameAction);
                            break;
                        }
                        default:
                            break;
                    }
                    // collect corner keys for the level-skip code, reset after five seconds
                    if (!this.cheatActive) {
                        this.cheatActive = true;
                        this.cheatTime = System.currentTimeMillis();
                        this.cheatCode = new StringBuffer();
                    }
                    // Only the corner digits 1, 3, 7 and 9 (codes 49, 51, 55, 57) add to the code;
                    // other keys still count toward its time window.
                    switch (absKey) {
                        case 49: {
                            this.cheatCode.append("1");
                            break;
                        }
                        case 51: {
                            this.cheatCode.append("3");
                            break;
                        }
                        case 55: {
                            this.cheatCode.append("7");
                            break;
                        }
                        case 57: {
                            this.cheatCode.append("9");
                            break;
                        }
                        default:
                            break;
                    }
                    if (System.currentTimeMillis() - this.cheatTime > 5000L) {
                        this.cheatActive = false;
                        this.cheatCode = new StringBuffer();
                    }
                    // The skip marks the win as not a record in story mode, so no high score is
                    // entered, then wins the level and starts a new code.
                    if (this.cheatCode.toString().equals("97319731")) {
                        if (this.gameMode == 0) {
                            this.newRecord = true;
                        }
                        this.onLevelWin();
                        this.cheatCode = new StringBuffer();
                        this.cheatActive = false;
                        return;
                    }
                    return;
                }
                case 3: {
                    // Main menu: key 7 asks to exit; up or left moves to the previous item and
                    // down or right to the next, wrapping at both ends.
                    if (gameAction != 8 && absKey != 6) {
                        if (absKey == 7) {
                            this.openDialog(false, true, (byte)0);
                            return;
                        }
                        switch (gameAction) {
                            case 1:
                            case 2: {
                                if (this.menuCursor > 0) {
                                    --this.menuCursor;
                                    return;
                                }
                                this.menuCursor = (byte)(this.menuItems.length - 1);
                                return;
                            }
                            case 5:
                            case 6: {
                                if (this.menuCursor < this.menuItems.length - 1) {
                                    ++this.menuCursor;
                                    return;
                                }
                                this.menuCursor = 0;
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    // With the more-games entry the menu has nine items: 0 new game (after a
                    // confirm), 1 story list, 2 death-mode list, 3 high scores, 4 help, 5
                    // settings, 6 more games, 7 about, 8 exit. Without it, about and exit move up
                    // to 6 and 7.
                    if (this.hasMoreGame) {
                        switch (this.menuCursor) {
                            case 0: {
                                this.openDialog(false, false, (byte)1);
                                return;
                            }
                            case 1: {
                                this.gameMode = 0;
                                // The story list opens with its cursor on the highest unlocked
                                // level.
                                this.setCursorFromPlan();
                                GameMain.state = 9;
                                return;
                            }
                            case 2: {
                                this.gameMode = 1;
                                this.setCursorFromDeath();
                                GameMain.state = 9;
                                return;
                            }
                            case 3: {
                                this.openSubScreen(false, (byte)5);
                                this.scoreMode = 0;
                                return;
                            }
                            case 4: {
                                this.openSubScreen(false, (byte)1);
                                return;
                            }
                            case 5: {
                                this.openSubScreen(false, (byte)2);
                                return;
                            }
                            case 6: {
                                this.openSubScreen(false, (byte)4);
                                return;
                            }
                            case 7: {
                                this.openSubScreen(false, (byte)3);
                                return;
                            }
                            case 8: {
                                this.openDialog(false, true, (byte)0);
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    switch (this.menuCursor) {
                        case 0: {
                            this.openDialog(false, false, (byte)1);
                            return;
                        }
                        case 1: {
                            this.gameMode = 0;
                            this.setCursorFromPlan();
                            GameMain.state = 9;
                            return;
                        }
                        case 2: {
                            this.gameMode = 1;
                            this.setCursorFromDeath();
                            GameMain.state = 9;
                            return;
                        }
                        case 3: {
                            this.openSubScreen(false, (byte)5);
                            this.scoreMode = 0;
                            return;
                        }
                        case 4: {
                            this.openSubScreen(false, (byte)1);
                            return;
                        }
                        case 5: {
                            this.openSubScreen(false, (byte)2);
                            return;
                        }
                        case 6: {
                            this.openSubScreen(false, (byte)3);
                            return;
                        }
                        case 7: {
                            this.openDialog(false, true, (byte)0);
                            return;
                        }
                        default:
                            return;
                    }
                }
                case 4: {
                    // Story level 0 starts with the opening notice and waits only for fire.
                    if (this.currentLevel == 0 && this.gameMode != 1) {
                        if (gameAction == 8) {
                            GameMain.state = 99;
                            this.showNotice("迈克挫败了金博士制造生化武器的阴谋后，大家都认为和平已经降临，但是迈克明白金博士并没有被消灭。果然金博士以前的助手爱伦被绑架了，迈克也跟踪追查到博士的新基地......");
                            return;
                        }
                        return;
                    }
                    // In death mode key 7 returns to the main menu, since openLevel() loads mode
                    // 5.
                    if (gameAction != 8 && absKey != 6) {
                        if (absKey == 7 && this.gameMode == 1) {
                            this.openLevel();
                            return;
                        }
                        return;
                    }
                    // Death-mode entry 0 first shows the step-limit notice (state 102) before the
                    // level.
                    if (this.gameMode == 1 && this.deathModeLevel == 0) {
                        GameMain.state = 102;
                        return;
                    }
                    // A death-mode entry beyond the saved nextDeathLevel opens SMS page 1 instead
                    // of starting.
                    if (this.gameMode == 1 && this.deathModeLevel != 0 && this.deathModeLevel > this.nextDeathLevel) {
                        Main.main.GoSmsPage(1);
                        break;
                    }
                    this.startFade();
                    return;
                }
                case 5: {
                    // Lost screen: key 7 returns to the main menu; fire or key 6 reloads the same
                    // level with its step count reset.
                    if (gameAction != 8 && absKey != 6) {
                        if (gameAction == 7) {
                            this.openLevel();
                            return;
                        }
                        return;
                    }
                    if (this.currentLevel != 0 && this.currentLevel != 6 && this.currentLevel != 11 && this.currentLevel != 16) {
                        this.stepCount = 0;
                    }
                    else {
                        this.stepCount = -1;
                    }
                    this.startLoading((byte)2);
                    return;
                }
                case 6: {
                    if (gameAction != 8 && absKey != 6) {
                        return;
                    }
                    // Won screen: a new high score is saved in story mode before the fade to the
                    // next level (state 14).
                    if (!this.scoreInserted) {
                        GameMain.state = 14;
                        setFade(true, 0);
                        return;
                    }
                    if (this.gameMode == 0) {
                        this.saveScores();
                    }
                    this.scoreInserted = false;
                    GameMain.state = 14;
                    setFade(true, 0);
                    return;
                }
                case 7: {
                    // Dialog type 0: key 7 cancels back to where it came from; fire exits the
                    // MIDlet or returns to the main menu.
                    switch (this.dialogType) {
                        case 0: {
                            if (gameAction == 7) {
                                GameMain.state = (this.returnToMap ? (byte)2 : (byte)3);
                                return;
                            }
                            if (gameAction != 8 && absKey != 6) {
                                return;
                            }
                            if (this.exitConfirm) {
                                Main.main.destroyApp(true);
                                return;
                            }
                            this.openLevel();
                            return;
                        }
                        case 1: {
                            if (gameAction == 7) {
                                GameMain.state = 3;
                                return;
                            }
                            if (gameAction != 8 && absKey != 6) {
                                return;
                            }
                            // Dialog type 1: clears story and death-mode progress and the name,
                            // then opens name entry, which starts story mode from level 0.
                            this.unlockedPlan = 0;
                            this.deathModePlan = 0;
                            this.nextDeathLevel = 0;
                            this.nextPlan = 0;
                            this.resetName();
                            this.openSubScreen(false, (byte)6);
                            return;
                        }
                        default:
                            return;
                    }
                }
                case 8: {
                    this.handleMenuKey(absKey, gameAction);
                    return;
                }
                case 9: {
                    // Level list: waits for the finger animation; key 7 goes back, fire chooses,
                    // other keys move the cursor.
                    if (!this.cursorAnimDone) {
                        return;
                    }
                    if (gameAction == 7) {
                        GameMain.state = 3;
                        return;
                    }
                    if (gameAction != 8 && absKey != 6) {
                        this.moveLevelCursor(gameAction);
                        return;
                    }
                    this.selectLevel();
                    return;
                }
                case 12: {
                    // Credits leave only after the thank-you page has been drawn once.
                    if ((gameAction != 8 && absKey != 6) || !this.thanksDone) {
                        return;
                    }
                    this.openLevel();
                    return;
                }
                case 13: {
                    // On the cover, fire opens SMS page 0 when no start has been recorded
                    // (saveCount 0), and the main menu otherwise.
                    if (Settings.saveCount == 0 && gameAction == 8) {
                        Main.main.GoSmsPage(0);
                        return;
                    }
                    if (gameAction == 8) {
                        GameMain.state = 3;
                        return;
                    }
                    return;
                }
                case 15: {
                    if (gameAction == 8) {
                        GameMain.state = 2;
                        return;
                    }
                    return;
                }
                case 99: {
                    // navigate() returns true once the last page of the notice has been passed.
                    if (this.notice.navigate(absKey, gameAction, (byte)0)) {
                        this.startFade();
                        return;
                    }
                    return;
                }
                case 100: {
                    if (this.notice.navigate(absKey, gameAction, (byte)0)) {
                        GameMain.state = 12;
                        return;
                    }
                    return;
                }
                case 102: {
                    if (gameAction != 8 && absKey != 6) {
                        return;
                    }
                    this.startFade();
                    return;
                }
                default:
                    return;
            }
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the finger and bar images; drawFinger() loads them again on demand.
     */
    private void clearFinger() {
        this.fingerImage = null;
        this.barImage = null;
    }

    /**
     * Draws the list cursor: a bar across the row and two finger halves that spread apart from the
     * centre. The offset grows 13 per frame (0, 13, 26, 39, 52, 65) and the method returns false
     * until it reaches 60, which keeps list input blocked while the cursor is opening.
     */
    private boolean drawFinger(final Graphics graphics, final int x, final int y) {
        if (this.fingerImage == null) {
            try {
                this.fingerImage = Image.createImage("/res/chooseLevelFinger.png");
                this.barImage = Image.createImage("/res/chooseLevelBar.png");
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        final int halfWidth = this.fingerImage.getWidth() / 2;
        final int height = this.fingerImage.getHeight();
        final int barX = (240 - this.barImage.getWidth()) / 2;
        final int barHeight = this.barImage.getHeight();
        // With x = 60, leftX is 120 - halfWidth, so the two halves meet at the screen centre.
        final int leftX = x + (60 - halfWidth);
        final int rightX = leftX + halfWidth;
        // The bar shows through a clip that widens with the offset, so it appears to open with the
        // fingers.
        graphics.setClip(leftX - this.slideOffset, y, this.slideOffset * 2 + halfWidth * 2, barHeight);
        graphics.drawImage(this.barImage, barX, y, 0);
        graphics.setClip(leftX - this.slideOffset, y, halfWidth, height);
        graphics.drawImage(this.fingerImage, leftX - this.slideOffset, y, 0);
        graphics.setClip(rightX + this.slideOffset, y, halfWidth, height);
        graphics.drawImage(this.fingerImage, rightX + this.slideOffset - halfWidth, y, 0);
        graphics.setClip(0, 0, 240, 320);
        if (this.slideOffset < 60) {
            if (this.slideOffset + 13 < 120) {
                this.slideOffset += 13;
            }
            else {
                this.slideOffset = 120;
            }
            return false;
        }
        return true;
    }

    /**
     * Level list for either mode: rows are centred vertically, up and down arrows show when more
     * entries lie above or below the highlighted one, and each row shows its name or a placeholder
     * for locked entries.
     */
    private void drawLevelSelect(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        final int top = (320 - Settings.visibleRows * (Settings.lineHeight + this.itemGap)) / 2;
        this.drawBackdrop(graphics, 0, 0, "选关", true, (byte)0);
        if (this.arrowImage == null) {
            try {
                this.arrowImage = Image.createImage("/res/chooseLevelArrow.png");
            }
            catch (IOException ex) {}
        }
        final int width = this.arrowImage.getWidth();
        // The arrow image holds up and down arrows stacked, so half its height is one arrow; the
        // lower arrow is drawn raised by that height to show the bottom half.
        final int height = this.arrowImage.getHeight() >> 1;
        final int arrowX = (240 - width) / 2;
        if (this.gameMode == 0) {
            if (this.cursorPos + this.scrollPos > 0) {
                graphics.setClip(arrowX, top - 10, width, height);
                graphics.drawImage(this.arrowImage, arrowX, top - 10, 0);
            }
            if (this.cursorPos + this.scrollPos < this.unlockedPlan) {
                graphics.setClip(arrowX, top + (this.itemGap + Settings.lineHeight) * Settings.visibleRows + 1, width, height);
                graphics.drawImage(this.arrowImage, arrowX, top + (this.itemGap + Settings.lineHeight) * Settings.visibleRows + 1 - height, 0);
            }
            graphics.setColor(16777215);
            this.cursorAnimDone = this.drawFinger(graphics, 60, top + this.cursorPos * (this.itemGap + Settings.lineHeight) - 2);
            for (int i = 0; i < Settings.visibleRows; ++i) {
                final int level = i + this.scrollPos;
                final String stageName = Strings.getStageName((byte)level);
                if (level == this.cursorPos + this.scrollPos) {
                    this.drawText(graphics, stageName, 12, top + i * (this.itemGap + Settings.lineHeight), (byte)0, new int[] { 10679285, 10679285 }, 216, 10, false);
                }
                else {
                    // Story entries above unlockedPlan show a locked label instead of their name.
                    this.drawText(graphics, (level <= this.unlockedPlan) ? stageName : "未激活", 12, top + i * (this.itemGap + Settings.lineHeight), (byte)2, new int[] { 997176, 9276813 }, 216, 10, false);
                }
            }
            return;
        }
        if (this.gameMode == 1) {
            if (this.cursorPos + this.scrollPos > 0) {
                graphics.setClip(arrowX, top - 10, width, height);
                graphics.drawImage(this.arrowImage, arrowX, top - 10, 0);
            }
            if (this.cursorPos + this.scrollPos < this.deathModePlan) {
                graphics.setClip(arrowX, top + (this.itemGap + Settings.lineHeight) * Settings.visibleRows + 1, width, height);
                graphics.drawImage(this.arrowImage, arrowX, top + (this.itemGap + Settings.lineHeight) * Settings.visibleRows + 1 - height, 0);
            }
            graphics.setColor(16777215);
            this.cursorAnimDone = this.drawFinger(graphics, 60, top + this.cursorPos * (this.itemGap + Settings.lineHeight) - 2);
            for (int j = 0; j < Settings.visibleRows; ++j) {
                final int level = j + this.scrollPos;
                final String s = Strings.missionNamesWithUnknown[level];
                if (level == this.cursorPos + this.scrollPos) {
                    this.drawText(graphics, s, 12, top + j * (this.itemGap + Settings.lineHeight), (byte)0, new int[] { 10679285, 10679285 }, 216, 10, false);
                }
                else {
                    String s2;
                    // Locked death-mode entries show a locked label, except the special entries 3,
                    // 7, 11 and 16, which show the unknown placeholder.
                    if (level <= this.deathModePlan) {
                        s2 = s;
                    }
                    else if (level != 3 && level != 7 && level != 11 && level != 16) {
                        s2 = "未激活";
                    }
                    else {
                        s2 = "?????";
                    }
                    this.drawText(graphics, s2, 12, top + j * (this.itemGap + Settings.lineHeight), (byte)2, new int[] { 997176, 9276813 }, 216, 10, false);
                }
            }
        }
    }

    /**
     * Reads the start counter from the first byte of record "countM" (0 when absent) and unlocks
     * the small-map setting once it is non-zero; store errors are only printed.
     */
    private static void loadSettings() {
        try {
            final RmsHelper rmsHelper = new RmsHelper();
            rmsHelper.open("rms");
            final byte[] readBytes = rmsHelper.readBytes("countM");
            if (readBytes != null) {
                Settings.saveCount = readBytes[0];
            }
            else {
                Settings.saveCount = 0;
            }
            rmsHelper.close();
            if (Settings.saveCount == 0) {
                Settings.smallMapUnlocked = false;
                return;
            }
            Settings.smallMapUnlocked = true;
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotOpenException ex2) {
            ex2.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex3) {
            ex3.printStackTrace();
        }
        catch (InvalidRecordIDException ex4) {
            ex4.printStackTrace();
        }
        catch (RecordStoreException ex5) {
            ex5.printStackTrace();
        }
    }

    /**
     * Saves the start counter and applies the same unlock rule as loadSettings().
     */
    private static void saveSettings() {
        try {
            final RmsHelper rmsHelper = new RmsHelper();
            rmsHelper.open("rms");
            rmsHelper.writeBytes("countM", new byte[] { Settings.saveCount });
            rmsHelper.close();
            if (Settings.saveCount == 0) {
                Settings.smallMapUnlocked = false;
                return;
            }
            Settings.smallMapUnlocked = true;
        }
        catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreFullException ex2) {
            ex2.printStackTrace();
        }
        catch (RecordStoreNotOpenException ex3) {
            ex3.printStackTrace();
        }
        catch (RecordStoreException ex4) {
            ex4.printStackTrace();
        }
    }

    /**
     * Moves the list cursor within the visible rows and scrolls at the edges, limited by the
     * unlocked count of the current mode. For example with visibleMax 11 and 15 unlocked, the
     * cursor goes down to row 11, then scrollPos rises while the entry under the cursor is below
     * 15, so the last entry shown is 11 + 4 = 15.
     */
    private void moveLevelCursor(final int gameAction) {
        this.slideOffset = 0;
        if (this.gameMode == 0) {
            switch (gameAction) {
                case 1: {
                    if (this.cursorPos > 0) {
                        --this.cursorPos;
                        return;
                    }
                    if (this.cursorPos <= 0 && this.scrollPos > 0) {
                        --this.scrollPos;
                        return;
                    }
                    break;
                }
                case 6: {
                    this.selectedIndex = this.cursorPos + this.scrollPos;
                    // When fewer entries are unlocked than rows, the cursor stops at the last
                    // unlocked entry instead of the last row.
                    final byte limit = (this.visibleMax > this.unlockedPlan) ? this.unlockedPlan : this.visibleMax;
                    if (this.cursorPos < limit) {
                        ++this.cursorPos;
                        return;
                    }
                    if (this.cursorPos >= this.visibleMax && this.selectedIndex < this.unlockedPlan) {
                        ++this.scrollPos;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (this.gameMode == 1) {
            switch (gameAction) {
                case 1: {
                    if (this.cursorPos > 0) {
                        --this.cursorPos;
                        return;
                    }
                    if (this.cursorPos <= 0 && this.scrollPos > 0) {
                        --this.scrollPos;
                        return;
                    }
                    break;
                }
                case 6: {
                    this.selectedIndex = this.cursorPos + this.scrollPos;
                    final byte limit = (this.visibleMax > this.deathModePlan) ? this.deathModePlan : this.visibleMax;
                    if (this.cursorPos < limit) {
                        ++this.cursorPos;
                        return;
                    }
                    if (this.cursorPos >= this.visibleMax && this.selectedIndex < this.deathModePlan) {
                        ++this.scrollPos;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Maps raw key codes to actions: digits 2, 8, 4, 6, 5 (and codes 1 to 5) give up 1, down 6,
     * left 2, right 5 and fire 8, the values of the Canvas constants; codes 7 and 11 give 7, and
     * every other key 10000.
     */
    public final int getGameAction(final int keyCode) {
        switch (keyCode) {
            case 1:
            case 50: {
                return 1;
            }
            case 2:
            case 56: {
                return 6;
            }
            case 3:
            case 52: {
                return 2;
            }
            case 4:
            case 54: {
                return 5;
            }
            case 5:
            case 53: {
                return 8;
            }
            case 7:
            case 11: {
                return 7;
            }
            default: {
                return 10000;
            }
        }
    }

    /**
     * Key code 6 is treated as the back key that opens the pause menu.
     */
    private static boolean isBackKey(final int keyCode) {
        if (keyCode == 6) {
            return true;
        }
        return false;
    }

    /**
     * Releases are passed to the player as actions, except during a running stage script outside
     * modes 0 and 28.
     */
    public final void keyReleased(final int keyCode) {
        if (GameMain.state == 2 && GameMain.subState == 4 && this.stage.mode != 28 && this.stage.mode != 0) {
            return;
        }
        final int gameAction = this.getGameAction(Math.abs(keyCode));
        if (this.player != null) {
            this.player.onKeyReleased(gameAction);
        }
    }

    /**
     * Starts a load: sets state 1 and the mode, resets progress, frees the cover and more-games
     * images and stops music. A helper thread repaints every 20 ms while repaintLoop is true, then
     * repaints once more and ends; updateLoading() clears the flag once its work is done.
     */
    private void startLoading(final byte mode) throws Exception {
        GameMain.state = 1;
        GameMain.loadMode = mode;
        GameMain.loadProgress = 0;
        GameMain.loadTarget = 220;
        this.loaded = false;
        this.loadFinished = false;
        this.initDone = false;
        this.clearCover();
        this.stopMusic();
        new Thread() {
            {
                // The flag is set in the thread's initializer, before start(), so the loop cannot
                // see an old false value and stop at once.
                GameMain.repaintLoop = true;
            }

            public final void run() {
                while (true) {
                    try {
                        while (true) {
                            GameMain.this.repaint(0, 0, 240, 320);
                            if (!GameMain.repaintLoop) {
                                break;
                            }
                            sleep(20L);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }
                    GameMain.this.repaint(0, 0, 240, 320);
                    return;
                }
            }
        }.start();
        this.clearFinger();
    }

    private void stopMusic() {
        if (this.sound != null) {
            this.sound.stop();
        }
    }

    /**
     * Does the work of a load, once per load through initDone, then jumps the walking animation to
     * its stop point and ends the repaint thread. The next drawLoading() frame sets loadFinished,
     * and a later call runs onLoadDone().
     */
    private void updateLoading() throws Exception {
        if (!this.initDone) {
            switch (GameMain.loadMode) {
                case 0:
                case 6: {
                    loadRecord("rms", "record");
                    final String record = loadRecord("ctrl", "value");
                    // Controls default to the standard scheme unless "1" was saved; the small map
                    // is on only when "0" was saved.
                    GameMain.standardControls = (record == null || !record.equals("1"));
                    Settings.smallMap = "0".equals(loadRecord("ctrl", "smap"));
                    // Saved progress is read before the name, so the level list cursors match it.
                    this.loadProgress();
                    loadSettings();
                    this.loadName();
                    this.loadImages();
                    this.initCover();
                    // Sound list indices used elsewhere: 0 the title music, 1 the win jingle, 6
                    // the lose jingle.
                    this.sound = new SoundManager(new String[] { "/res/title.mid", "/res/win.mid", "/res/kill.wav", "/res/bomb.wav", "/res/knock.wav", "/res/tip.mid", "/res/lose.mid", "/res/open.mid", "/res/alarm.mid" });
                    this.initDone = true;
                    break;
                }
                case 2: {
                    // Load mode 2 resets the step count by the story level, loads the level and
                    // saves progress.
                    if (this.currentLevel != 0 && this.currentLevel != 6 && this.currentLevel != 11 && this.currentLevel != 16) {
                        this.stepCount = 0;
                    }
                    else {
                        this.stepCount = -1;
                    }
                    this.loadLevel(false);
                    this.saveProgressStore();
                    this.initDone = true;
                    break;
                }
                // Mode 3 leaves initDone false, so these steps run again on each pass until the
                // load finishes.
                case 3: {
                    this.creditsScroll = 140;
                    if (this.gameState != null) {
                        this.gameState.reset();
                    }
                    this.initCover();
                    break;
                }
                case 5: {
                    this.initCover();
                    this.initDone = true;
                    break;
                }
                default:
                    break;
            }
        }
        // Progress jumps to the same stop point drawLoading() computes, so the next frame reports
        // the walk as done.
        if (this.loadingImages != null) {
            GameMain.loadProgress = GameMain.loadTarget - this.loadingImages[1].getWidth() / 2;
        }
        else {
            GameMain.loadProgress = GameMain.loadTarget - 4;
        }
        GameMain.repaintLoop = false;
        this.repaint();
        if (this.loadFinished) {
            this.onLoadDone();
        }
    }

    /**
     * Starts the stage script at the given entry and puts gameplay in the script phase.
     */
    private void startLevelAt(final int scriptIndex) throws Exception {
        GameMain.inGame = true;
        GameMain.state = 2;
        GameMain.subState = 4;
        this.stage.start(scriptIndex);
    }

    /**
     * Loads a stage script from a list of entries and puts gameplay in the script phase; errors
     * are only printed.
     */
    public final void setupStage(final Vector script) {
        try {
            GameMain.inGame = true;
            GameMain.state = 2;
            GameMain.subState = 4;
            this.stage.loadFromVector(script);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one level's event data in order: the game-state header, the stage script, then a count
     * and a state record for each object numbered 1 up; objects that do not exist are skipped.
     */
    private void loadLevelData(final String path, final byte level) throws Exception {
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
        GameState.readHeader(dataInputStream, level);
        this.stage.read(dataInputStream);
        final byte count = dataInputStream.readByte();
        for (int i = 0; i < count; ++i) {
            final GameObject object = this.gameState.getObject((byte)(i + 1));
            if (object != null) {
                object.readState(dataInputStream);
            }
        }
        dataInputStream.close();
    }

    /**
     * Resets the game state and loads mode 5, which ends on the main menu.
     */
    private void openLevel() throws Exception {
        if (this.gameState != null) {
            this.gameState.reset();
        }
        this.menuCursor = 0;
        this.startLoading((byte)5);
    }

    /**
     * Lost: shows the closing slide with input off and plays the lose jingle once.
     */
    public final void onLose() {
        GameMain.state = 5;
        this.resetSlide();
        this.inputEnabled = false;
        this.sound.play(6, 1);
    }

    /**
     * Loads mode 3 for the credits and clears the thank-you flags, so the credits run before the
     * thank-you page.
     */
    public final void startCredits() throws Exception {
        this.startLoading((byte)3);
        this.thanksDone = false;
        this.showThanks = false;
    }

    /**
     * Won: in story mode, unless the level was skipped, the step count may enter the high-score
     * table; a picture show is released, then the closing slide plays with input off and the win
     * jingle plays once.
     */
    public final void onLevelWin() {
        GameMain.state = 6;
        if (this.gameMode == 0 && !this.newRecord) {
            this.insertScore();
        }
        if (this.showActive) {
            this.releaseShowImages();
        }
        this.resetSlide();
        this.inputEnabled = false;
        this.sound.play(1, 1);
    }

    /**
     * Takes the chosen list entry as the level for the current mode, sets the step count and score
     * row for the story level, then loads it.
     */
    private void selectLevel() throws Exception {
        if (this.gameMode == 0) {
            this.currentLevel = (byte)(this.cursorPos + this.scrollPos);
        }
        else if (this.gameMode == 1) {
            this.deathModeLevel = (byte)(this.cursorPos + this.scrollPos);
        }
        if (this.currentLevel != 0 && this.currentLevel != 6 && this.currentLevel != 11 && this.currentLevel != 16) {
            this.stepCount = 0;
        }
        else {
            this.stepCount = -1;
        }
        // Score rows skip story levels 0, 6 and 11; for example level 8 gives 8 - 2 = 6.
        if (this.currentLevel > 0 && this.currentLevel < 6) {
            this.mapIndex = this.currentLevel - 1;
        }
        else if (this.currentLevel > 6 && this.currentLevel < 11) {
            this.mapIndex = this.currentLevel - 2;
        }
        else if (this.currentLevel > 11 && this.currentLevel < 16) {
            this.mapIndex = this.currentLevel - 3;
        }
        this.startLoading((byte)2);
    }

    private void continueLevel() throws Exception {
        this.nextLevel();
    }

    /**
     * Advances to the next level of the current mode; passing the frontier unlocks one more level.
     * Story mode goes to the credits after level 16, death mode after its last list entry.
     */
    public final void nextLevel() throws Exception {
        if (this.gameMode == 0) {
            if (this.currentLevel + 1 >= 17) {
                this.startCredits();
                return;
            }
            if (this.currentLevel < this.unlockedPlan) {
                ++this.currentLevel;
            }
            else if (this.currentLevel >= this.unlockedPlan) {
                ++this.currentLevel;
                ++this.unlockedPlan;
            }
        }
        else if (this.gameMode == 1) {
            if (this.deathModeLevel >= Strings.missionNamesWithUnknown.length - 1) {
                this.startCredits();
                return;
            }
            if (this.deathModeLevel < this.deathModePlan) {
                ++this.deathModeLevel;
            }
            else if (this.deathModeLevel >= this.deathModePlan) {
                ++this.deathModeLevel;
                ++this.deathModePlan;
            }
        }
        if (this.currentLevel > 0 && this.currentLevel < 6) {
            this.mapIndex = this.currentLevel - 1;
        }
        else if (this.currentLevel > 6 && this.currentLevel < 11) {
            this.mapIndex = this.currentLevel - 2;
        }
        else if (this.currentLevel > 11 && this.currentLevel < 16) {
            this.mapIndex = this.currentLevel - 3;
        }
        // Levels 0, 6, 11 and 16 keep no step count (-1); the others count from 0.
        if (this.currentLevel != 0 && this.currentLevel != 6 && this.currentLevel != 11 && this.currentLevel != 16) {
            this.stepCount = 0;
        }
        else {
            this.stepCount = -1;
        }
        this.startLoading((byte)2);
    }

    private void nextAfterFade() throws Exception {
        this.nextLevel();
        this.dimScreen = false;
    }

    /**
     * Framed message box at the bottom of the screen, as tall as the wrapped text plus 8 pixels;
     * it records that a dialog has been shown.
     */
    public final void drawMessage(final Graphics graphics, final String text) {
        final PagedText pagedText = new PagedText(text, 222, Settings.lineHeight, 10, Settings.font, false);
        pagedText.setShadow((byte)0, 9298906, 0, 0);
        final int height = pagedText.lines.length * Settings.lineHeight + 8;
        final int y = 320 - height - 5;
        drawFrame(graphics, 5, y, 230, height);
        pagedText.paint(graphics, 9, y + 4 + 3);
        this.dialogShown = true;
    }

    /**
     * Draws a speaker's portrait with its name beside it; portrait indices 0, 21 and 20 select the
     * first three names, and any other index the fourth. Nothing is drawn when the portrait image
     * is absent.
     */
    public final void drawCharacterLabel(final Graphics graphics, final int x, final int y, final int imageIndex) {
        String name;
        if (imageIndex == 0) {
            name = Strings.characterNames[0];
        }
        else if (imageIndex == 21) {
            name = Strings.characterNames[1];
        }
        else if (imageIndex == 20) {
            name = Strings.characterNames[2];
        }
        else {
            name = Strings.characterNames[3];
        }
        if (this.gameState.bubbleImages[imageIndex] != null) {
            graphics.drawImage(this.gameState.bubbleImages[imageIndex], x, y - this.gameState.bubbleImages[imageIndex].getHeight(), 0);
            drawStyledText(graphics, new StringBuffer().append(name).append(":").toString(), x + this.gameState.bubbleImages[imageIndex].getWidth(), y - Settings.lineHeight, 15725074, 71447, true, 240 - x - this.gameState.bubbleImages[imageIndex].getWidth(), 10, Settings.font, 0, false);
        }
    }

    /**
     * Frame loop: requests a repaint, expires an old skip code, and during loading runs
     * updateLoading() once drawLoading() has drawn a frame, sleeping frameSleep milliseconds
     * between frames. Exceptions are printed and the loop goes on.
     */
    public final void run() {
        while (this.running) {
            try {
                this.repaint();
                // A partly typed skip code expires 5 seconds after its first key.
                if (this.cheatActive && System.currentTimeMillis() - this.cheatTime > 5000L) {
                    this.cheatActive = false;
                }
                switch (GameMain.state) {
                    case 1: {
                        if (!this.loaded) {
                            break;
                        }
                        this.updateLoading();
                        Thread.sleep(this.frameSleep);
                        break;
                    }
                    default: {
                        Thread.sleep(this.frameSleep);
                        break;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            ++this.frameTick;
            if (this.frameTick >= 5) {
                this.frameTick = 0;
            }
        }
    }

    /**
     * Leaves menus and starts the slide that reveals the level from its rest position; drawGame()
     * then starts the stage script.
     */
    public final void startFade() {
        GameMain.inMenu = false;
        GameMain.state = 2;
        GameMain.subState = 14;
        this.resetSlideDistance();
    }

    /**
     * Same as fire on the won screen: saves a new high score in story mode, then fades toward the
     * next level.
     */
    public final void finishLevel() {
        if (!this.scoreInserted) {
            GameMain.state = 14;
            setFade(true, 0);
            return;
        }
        if (this.gameMode == 0) {
            this.saveScores();
        }
        this.scoreInserted = false;
        GameMain.state = 14;
        setFade(true, 0);
    }

    private void enterStartScreen() {
        GameMain.state = 4;
    }

    /**
     * Loads the current level into the shared game state, created the first time from
     * "/res/0.mpd". Story mode loads map, sprite and event data by story level; death mode maps
     * its entry to a story level, a bonus map set or a picture show, and sets the step budget.
     */
    private void loadLevel(final boolean b) throws Exception {
        GameMain.inGame = false;
        this.newRecord = false;
        if (this.gameState == null) {
            this.gameState = new GameState(this);
            this.gameState.load(this, "/res/0.mpd");
        }
        this.skipLevelDraw = false;
        GameMain.inMenu = false;
        this.gameState.reset();
        if (this.gameMode == 0) {
            this.gameState.loadPak("/res/map.pak", this.currentLevel);
            this.gameState.setViewport(240, 320);
            this.gameState.loadSpit("/res/spit.pak", b, this.currentLevel);
            this.loadLevelData("/res/event.pak", this.currentLevel);
        }
        else if (this.gameMode == 1) {
            int eventIndex = 0;
            byte level;
            // Death entries to story levels: 0-2 give 1-3, 4-5 give 4-5, 6 gives 7, 8-10 give 8-10
            // and 12-15 give 12-15, so story levels 0, 6, 11 and 16 are not used.
            if (this.deathModeLevel < 3) {
                level = (byte)(this.deathModeLevel + 1);
            }
            else if (this.deathModeLevel > 3 && this.deathModeLevel < 6) {
                level = this.deathModeLevel;
            }
            else if (this.deathModeLevel > 5 && this.deathModeLevel < 7) {
                level = (byte)(this.deathModeLevel + 1);
            }
            else if (this.deathModeLevel > 7 && this.deathModeLevel < 11) {
                level = this.deathModeLevel;
            }
            else {
                if (this.deathModeLevel <= 11 || this.deathModeLevel >= 16) {
                    // bonus stages use their own map set or a picture show
                    if (this.deathModeLevel == 3) {
                        eventIndex = 0;
                    }
                    else if (this.deathModeLevel == 7) {
                        eventIndex = 1;
                    }
                    else if (this.deathModeLevel == 11 || this.deathModeLevel == 16) {
                        // Entries 11 and 16 load picture show images only and return before any
                        // map is touched.
                        this.loadShowImages();
                        return;
                    }
                    // Entries 3 and 7 use the bonus data files with index 0 and 1.
                    this.gameState.loadPak("/res/m0.pak", eventIndex);
                    this.gameState.setViewport(240, 320);
                    this.gameState.loadSpit("/res/s0.pak", b, (byte)eventIndex);
                    this.loadLevelData("/res/e0.pak", (byte)eventIndex);
                    this.gameState.scrollTo(this.player.mapX, this.player.mapY);
                    this.refreshNeeded = false;
                    if (this.player != null) {
                        this.player.dirty = false;
                    }
                    return;
                }
                level = this.deathModeLevel;
            }
            this.gameState.loadPak("/res/map.pak", level);
            this.gameState.setViewport(240, 320);
            this.gameState.loadSpit("/res/spit.pak", b, level);
            this.loadLevelData("/res/event.pak", level);
            // The budget is the default best score of the matching mission plus 6; for example
            // entry 1 maps to level 2, row 1, so 59 + 6 = 65 steps.
            int scoreIndex = 0;
            if (level > 0 && level < 6) {
                scoreIndex = level - 1;
            }
            else if (level > 6 && level < 11) {
                scoreIndex = level - 2;
            }
            else if (level > 11 && level < 16) {
                scoreIndex = level - 3;
            }
            this.maxSteps = (short)(this.baseScores[scoreIndex] + 6);
        }
        // The view is scrolled to the player before the first frame, and the redraw flags are
        // cleared.
        this.gameState.scrollTo(this.player.mapX, this.player.mapY);
        this.refreshNeeded = false;
        if (this.player != null) {
            this.player.dirty = false;
        }
        if (this.currentLevel > 0 && this.currentLevel < 6) {
            this.mapIndex = this.currentLevel - 1;
            return;
        }
        if (this.currentLevel > 6 && this.currentLevel < 11) {
            this.mapIndex = this.currentLevel - 2;
            return;
        }
        if (this.currentLevel > 11 && this.currentLevel < 16) {
            this.mapIndex = this.currentLevel - 3;
        }
    }

    /**
     * Saves unlocked story and death-mode progress and the two next-level values as strings in
     * store "rms"; errors are only printed.
     */
    private void saveProgressStore() {
        try {
            final RmsHelper rmsHelper = new RmsHelper();
            rmsHelper.open("rms");
            rmsHelper.writeString("plan", new StringBuffer().append("").append(this.unlockedPlan).toString());
            rmsHelper.writeString("deathModePlan", new StringBuffer().append("").append(this.deathModePlan).toString());
            rmsHelper.writeString("TheNext_deathModeLevel", new StringBuffer().append("").append(this.nextDeathLevel).toString());
            rmsHelper.writeString("TheNext_gamePlan", new StringBuffer().append("").append(this.nextPlan).toString());
            rmsHelper.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the values saveProgressStore() writes, each defaulting to 0, then puts both list
     * cursors on the highest unlocked entry.
     */
    private void loadProgress() {
        try {
            final RmsHelper rmsHelper = new RmsHelper();
            rmsHelper.open("rms");
            this.unlockedPlan = (byte)RmsHelper.readInt("plan", 0);
            this.deathModePlan = (byte)RmsHelper.readInt("deathModePlan", 0);
            this.nextDeathLevel = (byte)RmsHelper.readInt("TheNext_deathModeLevel", 0);
            this.nextPlan = (byte)RmsHelper.readInt("TheNext_gamePlan", 0);
            rmsHelper.close();
            this.setCursorFromPlan();
            this.setCursorFromDeath();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the highlighted entry on the highest unlocked level. For example with 15 unlocked and
     * visibleMax 11, the cursor sits on row 11 and the list starts at 4.
     */
    private void setCursorFromPlan() {
        this.cursorPos = (this.unlockedPlan > this.visibleMax) ? this.visibleMax : this.unlockedPlan;
        this.scrollPos = (byte)(this.unlockedPlan - this.cursorPos);
    }

    /**
     * Loads the shared digits, shadow, tip, arrow, button, life and key images used while drawing.
     */
    private void loadImages() throws Exception {
        GameMain.numsImage = Image.createImage("/res/nums.png");
        GameMain.shadowImage = Image.createImage("/res/shadow.png");
        GameMain.tipImage = Image.createImage("/res/tip.png");
        this.pointerImage = Image.createImage("/res/jiantou.png");
        this.buttonImage = Image.createImage("/res/button.png");
        this.lifeIcon = Image.createImage("/res/b.png");
        this.keyIcon = Image.createImage("/res/key.png");
    }

    /**
     * The button image is read as two 20-pixel cells: the left soft key shows the first cell at x
     * 3, the right one the cell 20 pixels in, placed near the right edge. A null label hides that
     * key; the label text itself is not drawn.
     */
    final void drawSoftKeys(final Graphics graphics, final String left, final String right) {
        if (this.buttonImage == null) {
            try {
                this.buttonImage = Image.createImage("/res/button.png");
            }
            catch (Exception ex) {}
        }
        final int y = 320 - this.buttonImage.getHeight();
        final int rightX = 240 - this.buttonImage.getWidth() / 2 - 3;
        if (left != null) {
            graphics.setClip(3, y, 20, 20);
            graphics.drawImage(this.buttonImage, 3, y, 0);
        }
        if (right != null) {
            graphics.setClip(rightX, y, 20, 20);
            graphics.drawImage(this.buttonImage, rightX - 20, y, 0);
        }
    }

    /**
     * Prepares a fade. To black, the colour starts at alpha 0 and drawFadeRect() raises it by 0x11
     * per frame until it reaches 0xEE, which takes 14 frames. From black, it starts at alpha 0xEE
     * and falls until 0x11.
     */
    public static void setFade(final boolean fadeToBlack, final int color) {
        GameMain.fadeToBlack = fadeToBlack;
        GameMain.fadeColor = fadeToBlack ? color : (0xEE000000 | color);
        GameMain.fadeEnabled = true;
    }

    // steps the overlay alpha by 0x11 per frame; returns true once the fade has finished
    public static final boolean drawFadeRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // One alpha step in the colour's top byte.
        final int step = 0x11000000;
        if (GameMain.fadeEnabled) {
            if (GameMain.fadeToBlack) {
                // Once the fade to black is complete, each later call fills solid black and
                // reports it done.
                if ((GameMain.fadeColor & 0xFF000000) == 0xEE000000) {
                    graphics.setColor(0);
                    graphics.fillRect(x, y, width, height);
                    return true;
                }
                GameMain.directGraphics.fillPolygon(new int[] { x, x + width, x + width, x }, 0, new int[] { y, y, y + height, y + height }, 0, 4, GameMain.fadeColor);
                GameMain.fadeColor += step;
            }
            else {
                if ((GameMain.fadeColor & 0xFF000000) == step) {
                    return true;
                }
                GameMain.directGraphics.fillPolygon(new int[] { x, x + width, x + width, x }, 0, new int[] { y, y, y + height, y + height }, 0, 4, GameMain.fadeColor);
                GameMain.fadeColor -= step;
            }
        }
        return false;
    }

    /**
     * Wraps text to the width and paints it with PagedText, returning the line count. keepColor
     * false passes the text colour negated; align values 0, 1 and 3 are passed to setShadow, and
     * any other value keeps PagedText's own settings.
     */
    private static int drawStyledText(final Graphics graphics, final String text, final int x, final int y, final int outlineColor, final int textColor, final boolean keepColor, final int width, final int linesPerPage, final Font font, final int align, final boolean useScroller) {
        final PagedText pagedText = new PagedText(text, width, Settings.lineHeight, linesPerPage, font, useScroller);
        final int color = keepColor ? textColor : (-textColor);
        switch (align) {
            case 0: {
                pagedText.setShadow((byte)0, color, outlineColor, 0);
                break;
            }
            case 1: {
                pagedText.setShadow((byte)1, color, outlineColor, 0);
                break;
            }
            case 3: {
                pagedText.setShadow((byte)3, color, outlineColor, 0);
                break;
            }
            default:
                break;
        }
        pagedText.paint(graphics, x, y);
        return pagedText.lines.length;
    }

    /**
     * Paints text in one colour, optionally with a black copy one pixel down and right drawn first
     * as a shadow, and returns the line count.
     */
    private static int drawShadowText(final Graphics graphics, final String text, final int x, final int y, final int color, final boolean shadow, final int width, final int linesPerPage, final Font font, final byte align, final boolean useScroller) {
        final PagedText pagedText = new PagedText(text, width, Settings.lineHeight, linesPerPage, font, useScroller);
        pagedText.setShadow(align, color, -1, 0);
        if (shadow) {
            final PagedText shadowText = new PagedText(text, width, Settings.lineHeight, linesPerPage, font, useScroller);
            shadowText.setShadow(align, 0, -1, 0);
            shadowText.paint(graphics, x + 1, y + 1);
        }
        pagedText.paint(graphics, x, y);
        return pagedText.lines.length;
    }

    /**
     * Draws a non-negative number (digits and "/") from the digit strip, each glyph clipped to
     * 8x11 pixels; negative values draw nothing. With gap 0 the glyphs are 7 pixels apart. For
     * "12" at x 25: "1" is drawn from x 17 so the clip at 25 shows its cell, then "2" at x 32.
     */
    private static void drawDigits(final Graphics graphics, final String text, final int x, final int y, final int gap) {
        if (text.startsWith("-")) {
            return;
        }
        int drawX = x;
        int end = 1;
        final int length = text.length();
        if (text.equals("0")) {
            graphics.setClip(x, y, 8, 11);
            graphics.drawImage(GameMain.numsImage, x, y, 0);
        }
        else {
            for (int i = 0; i < length; ++i) {
                final String digit = text.substring(i, end);
                int value;
                if (digit.equals("/")) {
                    value = 10;
                }
                else {
                    value = Integer.parseInt(digit);
                }
                // the digit strip holds 0-9 and '/' side by side, 8 pixels each
                final int imageX = drawX - 8 * value;
                graphics.setClip(imageX + 8 * value, y, 8, 11);
                graphics.drawImage(GameMain.numsImage, imageX, y, 0);
                ++end;
                drawX += gap + 8 - 1;
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Writes one string value to a record store; errors are only printed.
     */
    private static void saveRecord(final String store, final String key, final String value) {
        try {
            final RmsHelper rmsHelper = new RmsHelper();
            rmsHelper.open(store);
            rmsHelper.writeString(key, value);
            rmsHelper.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one string value, or null when it is missing or the store fails.
     */
    private static String loadRecord(final String store, final String key) {
        String value = null;
        try {
            final RmsHelper rmsHelper = new RmsHelper();
            rmsHelper.open(store);
            value = RmsHelper.readString(key);
            rmsHelper.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Chooses the screen after a load: menu and start loads go to the main menu with title music,
     * a level load goes to its intro or straight to a pending picture show, a credits load goes
     * through the ending notice in story mode or straight to credits in death mode, and the first
     * load opens the sound prompt.
     */
    private void onLoadDone() {
        switch (GameMain.loadMode) {
            case 0:
            case 5: {
                GameMain.state = 3;
                this.sound.play(0, -1);
                break;
            }
            case 2: {
                if (!this.showActive) {
                    this.enterStartScreen();
                    break;
                }
                GameMain.state = 101;
                this.showStart = System.currentTimeMillis();
                break;
            }
            case 3: {
                setFade(false, 0);
                if (this.gameMode == 0) {
                    GameMain.state = 100;
                    this.showNotice("迈克和爱伦成功逃出基地。爱伦从此过着隐姓埋名的生活，而迈克继续在世界各地寻找金博士和他的生化武器。");
                }
                else if (this.gameMode == 1) {
                    GameMain.state = 12;
                }
                this.sound.play(0, -1);
                break;
            }
            case 6: {
                GameMain.state = -1;
                break;
            }
            default:
                break;
        }
        this.releaseLoading();
    }

    /**
     * Flips mute; callers decide whether music then starts or stops.
     */
    private static void toggleMute() {
        SoundManager.muted = !SoundManager.muted;
    }

    /**
     * Stops music when muted; otherwise restarts the title music on the cover and menus (once the
     * cover has been shown), the credits and the ending notice.
     */
    private void resumeMusic() {
        if (SoundManager.muted) {
            this.stopMusic();
            return;
        }
        if (this.coverDrawn || GameMain.state == 12 || GameMain.state == 100) {
            this.sound.play(0, -1);
        }
    }

    /**
     * Draws a framed panel: two outline rectangles, two fills, bars along the top and bottom, and
     * the corner image copied into all four corners with flips, so one image serves every corner.
     */
    private static void drawFrame(final Graphics graphics, final int x, final int y, final int w, final int h) {
        if (GameMain.frameImage == null) {
            try {
                GameMain.frameImage = Image.createImage("/res/bar.png");
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        final int height = GameMain.frameImage.getHeight();
        final int width = GameMain.frameImage.getWidth();
        final DirectGraphics corners = DirectUtils.getDirectGraphics(graphics);
        graphics.setColor(6545616);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(4697506);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(71447);
        graphics.fillRect(x + 2, y + 2, w - 3, h - 3);
        graphics.setColor(473402);
        graphics.fillRect(x + 4, y + 4, w - 7, h - 7);
        graphics.setColor(2652019);
        graphics.fillRect(x, y, w, 2);
        graphics.fillRect(x, y + h - 1, w, 2);
        corners.drawImage(GameMain.frameImage, x, y, Graphics.TOP | Graphics.LEFT, 0);
        corners.drawImage(GameMain.frameImage, x, y + h - height + 1, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
        corners.drawImage(GameMain.frameImage, x + w - width + 1, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        corners.drawImage(GameMain.frameImage, x + w - width + 1, y + h - height + 1, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
    }

    /**
     * Loads the cover image once, resets its scroll, and loads the more-games images when that
     * entry exists.
     */
    private void initCover() throws Exception {
        if (this.coverImage == null) {
            this.coverImage = Image.createImage("/res/coverb.png");
        }
        this.scrollX = 0;
        this.scrollY = 240;
        this.coverDrawn = false;
        if (this.hasMoreGame) {
            this.loadMoreGame();
        }
    }

    /**
     * Frees the cover and more-games images before a load; initCover() brings them back.
     */
    private void clearCover() {
        this.coverImage = null;
        this.coverDrawn = false;
        this.releaseMoreGame();
    }

    private static void log(final String message) {
        System.out.println(message);
    }

    /**
     * Draws one 9x9 cell of the arrow strip: cell 0 and 3 point the main menu arrows, 2 and 1 are
     * used as the up and down page arrows.
     */
    private void drawArrow(final Graphics graphics, final int x, final int y, final int frame) {
        graphics.setClip(x, y, 9, 9);
        graphics.drawImage(this.pointerImage, x - frame * 9, y, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Slides the four backdrop quadrants outward from their rest position, 8 pixels per frame,
     * revealing the level. After 160 / 8 = 20 frames it returns true.
     */
    private boolean drawSlideIn(final Graphics graphics) {
        if (this.background == null) {
            return true;
        }
        // Each quadrant is clipped to its own 120x160 box and the backdrop is offset so it shows
        // the matching quarter of the full image.
        graphics.setClip(this.slideCoords[0], this.slideCoords[1], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[0], this.slideCoords[1], "", true, (byte)0);
        graphics.setClip(this.slideCoords[2], this.slideCoords[3], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[2] - this.slideW, this.slideCoords[3], "", true, (byte)0);
        graphics.setClip(this.slideCoords[4], this.slideCoords[5], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[4], this.slideCoords[5] - this.slideH, "", true, (byte)0);
        graphics.setClip(this.slideCoords[6], this.slideCoords[7], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[6] - this.slideW, this.slideCoords[7] - this.slideH, "", true, (byte)0);
        graphics.setClip(0, 0, 240, 320);
        if (this.slideProgress < this.slideDistance) {
            final int[] array = { -1, -1, 1, -1, -1, 1, 1, 1 };
            for (int i = 0; i < this.slideCoords.length; ++i) {
                this.slideCoords[i] += array[i] * this.slideSpeed;
            }
            this.slideProgress += this.slideSpeed;
            return false;
        }
        return true;
    }

    /**
     * Slides the four quadrants inward from beyond the corners until they cover the screen, 20
     * frames of 8 pixels; when done it puts them back at rest for the next slide and returns true.
     */
    private boolean drawSlideOut(final Graphics graphics) {
        if (this.background == null) {
            return true;
        }
        graphics.setClip(this.slideCoords[0], this.slideCoords[1], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[0], this.slideCoords[1], "", true, (byte)0);
        graphics.setClip(this.slideCoords[2], this.slideCoords[3], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[2] - this.slideW, this.slideCoords[3], "", true, (byte)0);
        graphics.setClip(this.slideCoords[4], this.slideCoords[5], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[4], this.slideCoords[5] - this.slideH, "", true, (byte)0);
        graphics.setClip(this.slideCoords[6], this.slideCoords[7], this.slideW, this.slideH);
        this.drawBackdrop(graphics, this.slideCoords[6] - this.slideW, this.slideCoords[7] - this.slideH, "", true, (byte)0);
        graphics.setClip(0, 0, 240, 320);
        final int[] array = { 1, 1, -1, 1, 1, -1, -1, -1 };
        if (this.slideProgress < this.slideDistance) {
            for (int i = 0; i < this.slideCoords.length; ++i) {
                this.slideCoords[i] += this.slideSpeed * array[i];
            }
            this.slideProgress += this.slideSpeed;
            return false;
        }
        this.slideCoords[0] = this.slideX;
        this.slideCoords[1] = this.slideY;
        this.slideCoords[2] = this.slideX + this.slideW;
        this.slideCoords[3] = this.slideY;
        this.slideCoords[4] = this.slideX;
        this.slideCoords[5] = this.slideY + this.slideH;
        this.slideCoords[6] = this.slideX + this.slideW;
        this.slideCoords[7] = this.slideY + this.slideH;
        return true;
    }

    /**
     * Prepares the covering slide: each quadrant starts 160 pixels out beyond its corner. slideX
     * and slideY are 0, so the distance is 0 + 160 = 160.
     */
    private void resetSlide() {
        if (this.background == null) {
            return;
        }
        this.slideX = 0;
        this.slideY = 0;
        this.slideProgress = 0;
        this.slideW = 120;
        this.slideH = 160;
        this.slideDistance = ((this.slideX > this.slideY) ? (this.slideX + this.slideW) : (this.slideY + this.slideH));
        this.slideCoords[0] = this.slideX - this.slideDistance;
        this.slideCoords[1] = this.slideY - this.slideDistance;
        this.slideCoords[2] = this.slideX + this.slideW + this.slideDistance;
        this.slideCoords[3] = this.slideY - this.slideDistance;
        this.slideCoords[4] = this.slideX - this.slideDistance;
        this.slideCoords[5] = this.slideY + this.slideH + this.slideDistance;
        this.slideCoords[6] = this.slideX + this.slideW + this.slideDistance;
        this.slideCoords[7] = this.slideY + this.slideH + this.slideDistance;
    }

    /**
     * Prepares the revealing slide: the quadrants start at rest and move outward over the same 160
     * pixels.
     */
    private void resetSlideDistance() {
        if (this.background == null) {
            return;
        }
        this.slideX = 0;
        this.slideY = 0;
        this.slideProgress = 0;
        this.slideW = 120;
        this.slideH = 160;
        this.slideDistance = ((this.slideX > this.slideY) ? (this.slideX + this.slideW) : (this.slideY + this.slideH));
        log(new StringBuffer().append("distance=").append(this.slideDistance).toString());
        this.slideCoords[0] = this.slideX;
        this.slideCoords[1] = this.slideY;
        this.slideCoords[2] = this.slideX + this.slideW;
        this.slideCoords[3] = this.slideY;
        this.slideCoords[4] = this.slideX;
        this.slideCoords[5] = this.slideY + this.slideH;
        this.slideCoords[6] = this.slideX + this.slideW;
        this.slideCoords[7] = this.slideY + this.slideH;
    }

    /**
     * Centres the name of the current level for the active mode on the screen.
     */
    private void drawLevelName(final Graphics graphics) {
        String name = null;
        if (this.gameMode == 0) {
            name = Strings.getStageName(this.currentLevel);
        }
        else if (this.gameMode == 1) {
            name = Strings.missionNamesWithUnknown[this.deathModeLevel];
        }
        this.drawText(graphics, name, 12, (320 - (Settings.lineHeight + 2)) / 2 + 1, (byte)2, new int[] { 10679285, 997176 }, 216, 10, false);
    }

    /**
     * More-games page. In state 0 the current image is centred, lifted 41 pixels (8 more for the
     * last one), with wobbling corner brackets and its tagline centred below. In state 1 both
     * images slide diagonally 150 pixels in 5-pixel steps, 30 frames, after which the next image
     * becomes current.
     */
    private void drawMoreGame(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.moreGameArrow != null && this.moreGameImages != null) {
            final int curX = (240 - this.moreGameImages[this.curMoreImg].getWidth()) / 2;
            int curY = (320 - this.moreGameImages[this.curMoreImg].getHeight()) / 2 - 41;
            final int nextX = (240 - this.moreGameImages[this.nextMoreImg].getWidth()) / 2;
            int nextY = (320 - this.moreGameImages[this.nextMoreImg].getHeight()) / 2 - 41;
            if (this.curMoreImg == this.moreGameImages.length - 1) {
                curY -= 8;
            }
            if (this.nextMoreImg == this.moreGameImages.length - 1) {
                nextY -= 8;
            }
            switch (this.moreGameState) {
                case 0: {
                    // The bracket image holds two corners side by side; the left half goes
                    // top-left and the right half bottom-right, each pushed out by the wobble of 0
                    // to 3 pixels.
                    final int halfWidth = this.moreGameArrow.getWidth() >> 1;
                    graphics.drawImage(this.moreGameImages[this.curMoreImg], curX, curY, 0);
                    final int leftX = curX - 7;
                    final int rightX = curX + this.moreGameImages[this.curMoreImg].getWidth() - (halfWidth - 7);
                    final int topY = curY - 7;
                    final int bottomY = curY + this.moreGameImages[this.curMoreImg].getHeight() - (this.moreGameArrow.getHeight() - 7);
                    graphics.setClip(leftX - this.moreGameShake, topY - this.moreGameShake, halfWidth, this.moreGameArrow.getHeight());
                    graphics.drawImage(this.moreGameArrow, leftX - this.moreGameShake, topY - this.moreGameShake, 0);
                    graphics.setClip(rightX + this.moreGameShake, bottomY + this.moreGameShake, halfWidth, this.moreGameArrow.getHeight());
                    graphics.drawImage(this.moreGameArrow, rightX - halfWidth + this.moreGameShake, bottomY + this.moreGameShake, 0);
                    graphics.setClip(0, 0, 240, 320);
                    // The tagline is centred in the space left under the image, with room kept for
                    // the soft key button.
                    final int spaceBelow = 320 - (curY + this.moreGameImages[this.curMoreImg].getHeight() + 7);
                    PagedText pagedText;
                    if (this.curMoreImg != 3) {
                        pagedText = new PagedText(Strings.taglines[this.curMoreImg], 216, Settings.lineHeight, 10, Settings.font, false);
                    }
                    else {
                        pagedText = new PagedText(Strings.taglines[this.curMoreImg], 216, Settings.lineHeight, 10, Settings.font, false);
                    }
                    final int textY = curY + this.moreGameImages[this.curMoreImg].getHeight() + 7 + (spaceBelow - pagedText.lines.length * Settings.lineHeight - this.buttonImage.getHeight()) / 2;
                    pagedText.setShadow((byte)3, 10679285, 0, 0);
                    pagedText.paint(graphics, 12, textY);
                    if (this.shakeDir) {
                        if (this.moreGameShake < 3) {
                            ++this.moreGameShake;
                        }
                        else {
                            this.shakeDir = false;
                        }
                    }
                    else if (this.moreGameShake > 0) {
                        --this.moreGameShake;
                    }
                    else {
                        this.shakeDir = true;
                    }
                    this.drawSoftKeys(graphics, null, "");
                    break;
                }
                case 1: {
                    switch (this.moreGameDir) {
                        case 0: {
                            graphics.drawImage(this.moreGameImages[this.nextMoreImg], nextX + 150 - this.moreGameArrowMoveX, nextY + 150 - this.moreGameArrowMoveX, 0);
                            graphics.drawImage(this.moreGameImages[this.curMoreImg], curX - this.moreGameArrowMoveX, curY - this.moreGameArrowMoveX, 0);
                            break;
                        }
                        case 1: {
                            graphics.drawImage(this.moreGameImages[this.nextMoreImg], nextX - 150 + this.moreGameArrowMoveX, nextY - 150 + this.moreGameArrowMoveX, 0);
                            graphics.drawImage(this.moreGameImages[this.curMoreImg], curX + this.moreGameArrowMoveX, curY + this.moreGameArrowMoveX, 0);
                            break;
                        }
                        default:
                            break;
                    }
                    if (this.moreGameArrowMoveX < 150) {
                        if (this.moreGameArrowMoveX + 5 <= 150) {
                            this.moreGameArrowMoveX += 5;
                            return;
                        }
                        this.moreGameArrowMoveX = 150;
                        return;
                    }
                    this.moreGameState = 0;
                    this.curMoreImg = this.nextMoreImg;
                    return;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Loads the four carousel images and the bracket image and starts on the first page.
     */
    private void loadMoreGame() throws Exception {
        this.moreGameImages = new Image[4];
        for (int i = 0; i < 4; ++i) {
            this.moreGameImages[i] = Image.createImage(new StringBuffer().append("/res/moreGame").append(i).append(".png").toString());
        }
        this.moreGameArrow = Image.createImage("/res/moreGame_arrow.png");
        this.curMoreImg = 0;
        this.nextMoreImg = 0;
        this.moreGameState = 0;
        this.moreGameArrowMoveX = 0;
    }

    /**
     * Drops the carousel images and nudges the collector.
     */
    private void releaseMoreGame() {
        if (this.moreGameImages != null) {
            for (int i = 0; i < this.moreGameImages.length; ++i) {
                this.moreGameImages[i] = null;
            }
        }
        this.moreGameImages = null;
        this.moreGameArrow = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Carousel keys take raw codes and actions together: up or left moves to the previous page,
     * down or right to the next, wrapping over the four pages. Fire on the last page opens the
     * configured address.
     */
    private void handleMoreGameKey(final int key) {
        if (this.moreGameState == 0) {
            if (key == 2 || key == 1 || key == 50 || key == 52) {
                if (this.curMoreImg > 0) {
                    this.nextMoreImg = this.curMoreImg - 1;
                }
                else {
                    this.nextMoreImg = 3;
                }
                this.moreGameDir = 0;
                this.moreGameArrowMoveX = 0;
                this.moreGameState = 1;
                return;
            }
            if (key == 5 || key == 6 || key == 54 || key == 56) {
                if (this.curMoreImg < 3) {
                    this.nextMoreImg = this.curMoreImg + 1;
                }
                else {
                    this.nextMoreImg = 0;
                }
                this.moreGameDir = 1;
                this.moreGameArrowMoveX = 0;
                this.moreGameState = 1;
                return;
            }
            if ((key == 8 || key == 53) && this.curMoreImg == 3 && GameMain.moreGameUrl != null) {
                try {
                    Main.main.platformRequest(GameMain.moreGameUrl);
                }
                catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the more-games address from the application properties; a missing value, "0" or an
     * empty value hides the menu entry.
     */
    private void readMoreGameUrl() {
        try {
            if (Main.main != null) {
                GameMain.moreGameUrl = Main.main.getAppProperty("URL_ECAP_GMG");
            }
            if (GameMain.moreGameUrl != null) {
                if (GameMain.moreGameUrl.equals("0")) {
                    this.hasMoreGame = false;
                    return;
                }
                if (GameMain.moreGameUrl.equals("")) {
                    this.hasMoreGame = false;
                    return;
                }
                this.hasMoreGame = true;
                return;
            }
            this.hasMoreGame = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.hasMoreGame = false;
        }
    }

    /**
     * Builds a story notice with 214 / lineHeight lines per page, 192 pixels wide.
     */
    private void showNotice(final String text) {
        this.notice = null;
        final int lineHeight = Settings.lineHeight;
        this.notice = new PagedText(text, 192, lineHeight, 214 / lineHeight, Settings.font, false);
        this.notice.setShadow((byte)0, 10679285, 997176, 0);
    }

    /**
     * High scores: mode 0 lists missions with the finger cursor and scroll arrows like the level
     * list; mode 1 shows the chosen mission with its three names and step counts, right-aligned at
     * x 200.
     */
    private void drawHighScore(final Graphics graphics) {
        final int top = (320 - Settings.visibleRows * (Settings.lineHeight + this.itemGap)) / 2;
        graphics.setClip(0, 0, 240, 320);
        this.drawBackdrop(graphics, 0, 0, "高分榜", true, (byte)0);
        if (this.arrowImage == null) {
            try {
                this.arrowImage = Image.createImage("/res/chooseLevelArrow.png");
            }
            catch (IOException ex) {}
        }
        final int width = this.arrowImage.getWidth();
        final int height = this.arrowImage.getHeight() >> 1;
        final int arrowX = (240 - width) / 2;
        switch (this.scoreMode) {
            case 0: {
                if (this.scoreCursor + this.scoreOffset > 0) {
                    graphics.setClip(arrowX, top - 10, width, height);
                    graphics.drawImage(this.arrowImage, arrowX, top - 10, 0);
                }
                if (this.scoreCursor + this.scoreOffset < Strings.missionNames.length - 1) {
                    graphics.setClip(arrowX, top + (this.itemGap + Settings.lineHeight) * Settings.visibleRows + 1, width, height);
                    graphics.drawImage(this.arrowImage, arrowX, top + (this.itemGap + Settings.lineHeight) * Settings.visibleRows + 1 - height, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16777215);
                this.cursorAnimDone = this.drawFinger(graphics, 60, top + this.scoreCursor * (this.itemGap + Settings.lineHeight) - 2);
                int rows;
                // The list shows no more rows than there are missions.
                if ((rows = Settings.visibleRows) > Strings.missionNames.length) {
                    rows = Strings.missionNames.length;
                }
                for (int i = 0; i < rows; ++i) {
                    final int index = i + this.scoreOffset;
                    final String str = Strings.missionNames[index];
                    if (index == this.scoreCursor + this.scoreOffset) {
                        this.drawText(graphics, str, 12, top + i * (this.itemGap + Settings.lineHeight), (byte)0, new int[] { 10679285, 10679285 }, 216, 10, false);
                    }
                    else {
                        this.drawText(graphics, str, 12, top + i * (this.itemGap + Settings.lineHeight), (byte)2, new int[] { 997176, 9276813 }, 216, 10, false);
                    }
                }
                this.drawSoftKeys(graphics, "", "");
                return;
            }
            case 1: {
                final int spacing = Settings.lineHeight >> 1;
                final int startY = (320 - 4 * (Settings.lineHeight + spacing)) / 2;
                final int mission = this.scoreCursor + this.scoreOffset;
                int y = startY + this.drawText(graphics, Strings.missionNames[mission], 12, startY, (byte)2, new int[] { 10679285, 997176 }, 216, 10, false) * (Settings.lineHeight + spacing);
                for (int j = 0; j < this.scores[mission].length; ++j) {
                    drawStyledText(graphics, new StringBuffer().append(j + 1).append(".").append(this.scoreNames[mission][j]).toString(), 40, y, 10679285, 10679285, false, 160, 10, Settings.font, 0, false);
                    final int stringWidth = Settings.font.stringWidth(new StringBuffer().append(this.scores[mission][j]).append(" ").append("步").toString());
                    drawStyledText(graphics, new StringBuffer().append(this.scores[mission][j]).append(" ").append("步").toString(), 200 - stringWidth, y, 10679285, 10679285, false, 160, 10, Settings.font, 0, false);
                    y += Settings.lineHeight + spacing;
                }
                this.drawSoftKeys(graphics, null, "");
                break;
            }
            default:
                break;
        }
    }

    /**
     * High-score keys: in the list, up and down move the cursor and scroll at the edges, fire or
     * key 6 opens the detail view, and key 7 leaves; in the detail view key 7 goes back to the
     * list.
     */
    private void handleHighScoreKey(final int keyCode, final int gameAction) {
        this.slideOffset = 0;
        int rows;
        if ((rows = Settings.visibleRows) > Strings.missionNames.length) {
            rows = Strings.missionNames.length;
        }
        switch (this.scoreMode) {
            case 0: {
                switch (gameAction) {
                    case 1: {
                        if (this.scoreCursor > 0) {
                            --this.scoreCursor;
                            break;
                        }
                        if (this.scoreCursor <= 0 && this.scoreOffset > 0) {
                            --this.scoreOffset;
                        }
                        break;
                    }
                    case 6: {
                        if (this.scoreCursor < rows - 1) {
                            ++this.scoreCursor;
                            break;
                        }
                        if (this.scoreCursor + this.scoreOffset < Strings.missionNames.length - 1) {
                            ++this.scoreOffset;
                        }
                        break;
                    }
                    case 8: {
                        this.scoreMode = 1;
                        break;
                    }
                    default:
                        break;
                }
                if (keyCode == 7) {
                    GameMain.state = (this.returnToMap ? (byte)2 : (byte)3);
                }
                if (keyCode == 6) {
                    this.scoreMode = 1;
                    return;
                }
                break;
            }
            case 1: {
                if (keyCode == 7) {
                    this.scoreMode = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills every mission with default scores: the base value, base + 15 and base + 30. For
     * example mission 0 gets 117, 132 and 147 with three placeholder names.
     */
    private void resetScores() {
        for (int i = 0; i < this.scores.length; ++i) {
            for (int j = 0; j < this.scores[i].length; ++j) {
                switch (j) {
                    case 0: {
                        this.scores[i][j] = this.baseScores[i];
                        this.scoreNames[i][j] = "AAA";
                        break;
                    }
                    case 1: {
                        this.scores[i][j] = (short)(this.baseScores[i] + 15);
                        this.scoreNames[i][j] = "BBB";
                        break;
                    }
                    case 2: {
                        this.scores[i][j] = (short)(this.baseScores[i] + 30);
                        this.scoreNames[i][j] = "CCC";
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Puts the step count into the current mission's table at the first rank it beats and pushes
     * the lower entries down, dropping the last. For example with 117, 132, 147 a count of 120
     * lands at rank 2, giving 117, 120, 132. A count of 0 or -1 is not entered.
     */
    private void insertScore() {
        int rank = 0;
        if (this.stepCount != -1 && this.stepCount != 0) {
            for (int i = 0; i < this.scores[this.mapIndex].length; ++i) {
                ++rank;
                if (this.stepCount < this.scores[this.mapIndex][i]) {
                    this.scoreInserted = true;
                    break;
                }
            }
            if (this.scoreInserted) {
                for (int j = this.scores[this.mapIndex].length - 1; j > rank - 1; --j) {
                    this.scores[this.mapIndex][j] = this.scores[this.mapIndex][j - 1];
                    this.scoreNames[this.mapIndex][j] = this.scoreNames[this.mapIndex][j - 1];
                }
                this.scores[this.mapIndex][rank - 1] = this.stepCount;
                this.scoreNames[this.mapIndex][rank - 1] = this.playerName;
            }
        }
    }

    /**
     * Saves only the current mission's three entries, with keys "step" and "name" followed by
     * mission row and rank; store errors are ignored.
     */
    private void saveScores() {
        final RmsHelper rmsHelper = new RmsHelper();
        try {
            rmsHelper.open("highScore");
            for (int i = 0; i < this.scores[this.mapIndex].length; ++i) {
                rmsHelper.writeString(new StringBuffer().append("step").append(this.mapIndex).append(i).toString(), new StringBuffer().append("").append(this.scores[this.mapIndex][i]).toString());
                rmsHelper.writeString(new StringBuffer().append("name").append(this.mapIndex).append(i).toString(), this.scoreNames[this.mapIndex][i]);
            }
            rmsHelper.close();
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreFullException ex2) {}
        catch (RecordStoreException ex3) {}
    }

    /**
     * Reads every mission's entries with the same keys saveScores() writes; a missing step count
     * reads as 0.
     */
    private void loadScoresFromStore() {
        final RmsHelper rmsHelper = new RmsHelper();
        try {
            rmsHelper.open("highScore");
            for (int i = 0; i < this.scores.length; ++i) {
                for (int j = 0; j < this.scores[i].length; ++j) {
                    this.scores[i][j] = (short)RmsHelper.readInt(new StringBuffer().append("step").append(i).append(j).toString(), 0);
                    this.scoreNames[i][j] = RmsHelper.readString(new StringBuffer().append("name").append(i).append(j).toString());
                }
            }
            rmsHelper.close();
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreFullException ex2) {}
        catch (RecordStoreException ex3) {}
    }

    /**
     * Name entry box: a prompt, then the three letters spaced two character widths apart and
     * centred, with arrows above and below the letter being edited.
     */
    private void drawNameEntry(final Graphics graphics) {
        final int lineHeight = Settings.lineHeight;
        final PagedText pagedText = new PagedText("请输入姓名：", 108, lineHeight, 10, Settings.font, false);
        final int boxHeight = 12 + pagedText.lines.length * lineHeight + 18 + lineHeight + 10;
        final int boxY = (320 - boxHeight) / 2;
        drawFrame(graphics, 60, boxY, 120, boxHeight);
        this.drawText(graphics, "请输入姓名：", 66, boxY + 6, (byte)2, new int[] { 10679285, 997176 }, 108, 10, false);
        final int arrowY = boxY + (pagedText.lines.length * lineHeight + 5 + 9);
        final int startX = (120 - this.nameBuffer.length() * Settings.charWidth * 2) / 2 + 60 + Settings.charWidth;
        this.drawArrow(graphics, startX + this.nameCursor * Settings.charWidth * 2, arrowY, 2);
        final int charY = arrowY + 9;
        for (int i = 0; i < this.nameBuffer.length(); ++i) {
            drawStyledText(graphics, String.valueOf(this.nameBuffer.charAt(i)), startX + i * Settings.charWidth * 2, charY, 10679285, 997176, true, 120, 10, Settings.font, 0, false);
        }
        this.drawArrow(graphics, startX + this.nameCursor * Settings.charWidth * 2, charY + lineHeight, 1);
        this.drawSoftKeys(graphics, "", "");
    }

    /**
     * Up and down step the current letter back and forward through the 48-character alphabet,
     * wrapping; left and right change slot, wrapping, and find the slot's letter in the alphabet
     * so the next step starts from it. Key 6 saves the name and starts the story from
     * unlockedPlan.
     */
    private void handleNameKey(final int keyCode, final int gameAction) {
        switch (gameAction) {
            case 1: {
                if (this.charIndex > 0) {
                    --this.charIndex;
                }
                else {
                    this.charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".length() - 1;
                }
                this.nameBuffer.setCharAt(this.nameCursor, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".charAt(this.charIndex));
                break;
            }
            case 2: {
                if (this.nameCursor == 0) {
                    this.nameCursor = this.nameBuffer.length() - 1;
                }
                else {
                    --this.nameCursor;
                }
                this.currentChar = this.nameBuffer.charAt(this.nameCursor);
                for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".length(); ++i) {
                    if (this.currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".charAt(i)) {
                        this.charIndex = i;
                        break;
                    }
                }
                break;
            }
            case 5: {
                if (this.nameCursor < this.nameBuffer.length() - 1) {
                    ++this.nameCursor;
                }
                else {
                    this.nameCursor = 0;
                }
                this.currentChar = this.nameBuffer.charAt(this.nameCursor);
                for (int j = 0; j < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".length(); ++j) {
                    if (this.currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".charAt(j)) {
                        this.charIndex = j;
                        break;
                    }
                }
                break;
            }
            case 6: {
                if (this.charIndex < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".length() - 1) {
                    ++this.charIndex;
                }
                else {
                    this.charIndex = 0;
                }
                this.nameBuffer.setCharAt(this.nameCursor, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".charAt(this.charIndex));
                break;
            }
            default:
                break;
        }
        if (keyCode == 6) {
            this.playerName = this.nameBuffer.toString();
            this.saveName();
            log(new StringBuffer().append("this.playerName=").append(this.playerName).toString());
            this.currentLevel = this.unlockedPlan;
            try {
                this.startLoading((byte)2);
            }
            catch (Exception ex) {}
            this.gameMode = 0;
        }
    }

    /**
     * Returns the name to three copies of the first alphabet character with the cursor on the
     * first slot.
     */
    private void resetName() {
        this.nameBuffer = new StringBuffer(new StringBuffer()
                .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".substring(0, 1))
                .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".substring(0, 1))
                .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@%^&/-+()? ".substring(0, 1)).toString());
        this.nameCursor = 0;
        this.charIndex = 0;
    }

    /**
     * Saves the player name in its own store; errors are ignored.
     */
    private void saveName() {
        final RmsHelper rmsHelper = new RmsHelper();
        try {
            rmsHelper.open("playerName");
            rmsHelper.writeString("player", this.playerName);
            rmsHelper.close();
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreFullException ex2) {}
        catch (RecordStoreException ex3) {}
    }

    /**
     * Loads the player name and, when one exists, the saved high scores.
     */
    private void loadName() {
        final RmsHelper rmsHelper = new RmsHelper();
        try {
            rmsHelper.open("playerName");
            this.playerName = RmsHelper.readString("player");
            rmsHelper.close();
            if (this.playerName == null) {
                // first run: store the default name and the default high score table
                this.playerName = this.nameBuffer.toString();
                this.resetScores();
                this.saveName();
                final RmsHelper scoreStore = new RmsHelper();
                scoreStore.open("highScore");
                for (int i = 0; i < this.scores.length; ++i) {
                    for (int j = 0; j < this.scores[i].length; ++j) {
                        scoreStore.writeString(new StringBuffer().append("step").append(i).append(j).toString(), new StringBuffer().append("").append(this.scores[i][j]).toString());
                        scoreStore.writeString(new StringBuffer().append("name").append(i).append(j).toString(), this.scoreNames[i][j]);
                    }
                }
                scoreStore.close();
            }
            else {
                this.loadScoresFromStore();
            }
            log(new StringBuffer().append("this.playerName=").append(this.playerName).toString());
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreFullException ex2) {}
        catch (RecordStoreException ex3) {}
    }

    /**
     * Same placement as setCursorFromPlan(), using death-mode progress.
     */
    private void setCursorFromDeath() {
        this.cursorPos = (this.deathModePlan > this.visibleMax) ? this.visibleMax : this.deathModePlan;
        this.scrollPos = (byte)(this.deathModePlan - this.cursorPos);
    }

    /**
     * Entry 11 loads four show images, any other entry a single one; a missing file leaves its
     * slot null. The show starts on the first image.
     */
    private void loadShowImages() {
        if (this.deathModeLevel == 11) {
            this.showImages = new Image[4];
            for (int i = 0; i < this.showImages.length; ++i) {
                try {
                    this.showImages[i] = Image.createImage(new StringBuffer().append("/res/show").append(i).append(".png").toString());
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            this.showImages = new Image[1];
            for (int j = 0; j < this.showImages.length; ++j) {
                try {
                    this.showImages[j] = Image.createImage("/res/show4.png");
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        this.showActive = true;
        this.showFrame = 0;
    }

    /**
     * Drops the show images after the show has ended in a win.
     */
    private void releaseShowImages() {
        this.showImages = null;
        this.showActive = false;
        System.gc();
        Thread.yield();
    }

    /**
     * Picture show: the image is centred on black. Entry 11 changes image every 5 seconds and wins
     * after 20; the other show keeps one image and wins after 8 seconds.
     */
    private void drawShow(final Graphics graphics) {
        if (this.showImages != null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            if (this.deathModeLevel == 11) {
                final int width = this.showImages[this.showFrame].getWidth();
                final int height = this.showImages[this.showFrame].getHeight();
                graphics.drawImage(this.showImages[this.showFrame], (240 - width) / 2, (320 - height) / 2, 0);
            }
            else {
                final int width2 = this.showImages[0].getWidth();
                final int height2 = this.showImages[0].getHeight();
                graphics.drawImage(this.showImages[0], (240 - width2) / 2, (320 - height2) / 2, 0);
            }
            final long elapsed = System.currentTimeMillis() - this.showStart;
            if (this.deathModeLevel == 11) {
                if (elapsed > 20000L) {
                    this.onLevelWin();
                    return;
                }
                if (elapsed > 5000L && elapsed < 10000L) {
                    this.showFrame = 1;
                    return;
                }
                if (elapsed > 10000L && elapsed < 15000L) {
                    this.showFrame = 2;
                    return;
                }
                if (elapsed > 15000L && elapsed < 20000L) {
                    this.showFrame = 3;
                }
            }
            else if (elapsed > 8000L) {
                this.onLevelWin();
            }
        }
    }
}
