// Stand-in for the SMS billing kit's state class. The billing service itself is not rebuilt: the kit
// would write the purchase record XJOYS after a paid SMS, and nothing here writes it, so the game
// stays unpaid. SaveData.loadSave() fills these fields from that record when it exists.
public final class gameSms {

    public static boolean isOfficeVersion;
    public static int activeTime;
    public static int gameScore;
}
