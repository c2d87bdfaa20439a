/**
 * Holds the game's fixed Chinese text: prompts, confirmation and result messages, help text, menu
 * item lists, credits lines, character names, and mission and stage names.
 */
public final class Strings {

    public static String promptContinue = "按中间键继续";
    public static String msgTaskFailed = "任务失败！";
    public static String msgRestartPrompt = "是否重新开始？";
    public static String thanksMessage[] = {
        "非常感谢使用"
    };
    public static String msgTaskDone = "任务完成！";
    public static String promptStart = "按确认键开始";
    public static String msgExitConfirm = "确定要退出游戏？";
    public static String msgMenuConfirm = "确定要返回主菜单？";
    public static String msgSoundPrompt = "开启游戏声音吗？";
    public static String gameTitle = "特工谍影II";
    /**
     * Empty entries act as blank spacer lines, which PagedText's array constructor keeps.
     */
    public static String helpTexts[] = {
        "游戏介绍", "", "金博士秘密研制威胁人类的罪恶武器，知道内幕的迈克发誓要阻止他。面对各种机关和僵尸守卫的威胁，迈克能阻止博士、救出爱伦吗？", "", "游戏规则：", "", "玩家需要控制迈克躲避敌人，解开机关，最终击败隐藏在幕后的罪恶头目。", "", "操作说明：", "", "1.方向键和数字键2，4，6，8控制人物移动。", "2.中间键，数字键5确认操作。", "3.数字键0放置、引爆炸弹。", "4.按#键提示是否跳过此关。"
    };
    public static final String mainMenuItems[] = {
        "新游戏", "继续游戏", "挑战模式", "高分榜", "帮助", "设置", "关于", "退出游戏"
    };
    /**
     * Adds one item before the last two, so the About and Exit items sit at indexes 7 and 8 here
     * instead of 6 and 7.
     */
    public static final String mainMenuWithMore[] = {
        "新游戏", "继续游戏", "挑战模式", "高分榜", "帮助", "设置", "更多游戏", "关于", "退出游戏"
    };
    public static final String pauseMenuItems[] = {
        "返回游戏", "重新开始", "帮助", "设置", "主菜单", "退出游戏"
    };
    public static String creditsLines[] = {
        "特工谍影II", "", "示例公司", "publisher.example", "", "内容提供:", "ACME", "", "版本", "", ""
    };
    public static final String characterNames[] = {
        "迈克", "爱伦", "金博士", "僵尸守卫"
    };
    public static final String taglines[] = {
        "TO BE A KNIGHT? RAISE YOUR BLADE.", "NOWHERE TO HIDE......", "A DOG\u2019S Adventure", "press CENTER key to visit "
    };
    public static final String missionNames[] = {
        "试训", "任务1", "任务2", "任务3", "任务4", "任务5", "任务6", "任务7", "任务8", "任务9", "任务10", "任务11", "任务12"
    };
    /**
     * Has 17 entries, like the table in getStageName, with the placeholder ？？？ at indexes 3, 7, 11
     * and 16.
     */
    public static final String missionNamesWithUnknown[] = {
        "试训", "任务1", "任务2", "？？？", "任务3", "任务4", "任务5", "？？？", "任务6", "任务7", "任务8", "？？？", "任务9", "任务10", "任务11", "任务12", "？？？"
    };


    /**
     * Builds the table on every call; level must be 0 to 16, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getStageName(byte level) {
        String names[] = {
            "遇险", "试训", "任务1", "任务2", "任务3", "任务4", "危急", "任务5", "任务6", "任务7", "任务8", "潜入", "任务9", "任务10", "任务11", "任务12", "逃离"
        };
        return names[level];
    }

    /**
     * Returns a new array with the same contents as creditsLines, so callers can change it without
     * touching the static field.
     */
    public static String[] getCreditsLines() {
        return new String[]{
          "特工谍影II",
          "",
          "示例公司",
          "publisher.example",
          "",
          "内容提供:",
          "ACME",
          "",
          "版本",
          "",
          ""
        };
      }
}
