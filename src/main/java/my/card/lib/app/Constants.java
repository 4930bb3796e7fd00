/*
 * Shared preference key names and a request code for the card activity; renaming a key string
 * leaves values saved under the old name unread.
 */
package my.card.lib.app;

public class Constants {
    public static int OK = 1;

    public static final String PREF_HAS_SHOW_FIRSTIN_HINT = "HasShowFirstInHint";
    public static final String PREF_PUZZLE_MODE = "PuzzleMode_v3";
    public static final String PREF_HAS_INTO_THE_CARD = "HasIntoTheCard";
    public static final String PREF_HAS_GOTO_RATE = "HasGotoRate";
    public static final String PREF_RATE_LATER_DATE = "RateLaterDate";
    public static final String PREF_HAS_SHOW_AD_WARNING_DLG = "HasShowADWarningDialog";
    public static final String PREF_HIDE_MYAPPS = "IsHidMyApps";
    public static final String PREF_PUZZLE_FINISH_COUNT = "PuzzleFinishCount";
    public static final String PREF_CLICK_SPEECH_COUNT = "ClickSpeechCount";

    public static int CARD_ACTIVITY_REQUEST = 200;
}
