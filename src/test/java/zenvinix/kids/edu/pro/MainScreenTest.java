/*
 * Exercises Main_A on its own: launching through the package's launcher intent, the page seek bar
 * and its saved index, and the language spinner that restarts the screen. It also covers the
 * sound-effect and app bar toggles, the house button's rate dialog and the back-key quit dialog.
 * Persistence checks destroy the first activity and build a new one that reads the same "c01a"
 * preferences. Robolectric resets those preferences between tests. start() idles one second after
 * setup, so delayed start-up work has run before anything is asserted.
 */
package zenvinix.kids.edu.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import my.card.lib.AppTestBase;
import my.card.lib.app.GlobalVariable;

/** The main screen (Main_A): start, page bar, sound, language, rate and quit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * The application context; the field initialisers run once per test instance.
     */
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The number of cards comes from the cards_data_c01a array, and page labels are expected as "n
     * / cards".
     */
    int cards = app.getResources().getStringArray(R.array.cards_data_c01a).length;

    /**
     * Brings Main_A to the resumed state, then runs one second of queued and delayed main-looper
     * work.
     */
    ActivityController<Main_A> start() {
        ActivityController<Main_A> c = Robolectric.buildActivity(Main_A.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return c;
    }

    /**
     * Runs only the tasks due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String pageInfo(Activity a) {
        return ((TextView) a.findViewById(R.id.tvPageInfo)).getText().toString();
    }

    @Test
    public void launcherOpensMainScreenAtFirstPage() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Instantiates whatever class the manifest names as the launcher, so this test fails if
        // that class is not Main_A.
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(a instanceof Main_A);
        assertEquals("1 / " + cards, pageInfo(a));
    }

    @Test
    public void pageBarShowsPageAndKeepsItsPlace() {
        ActivityController<Main_A> c = start();
        ((SeekBar) c.get().findViewById(R.id.sbPages)).setProgress(3);
        assertEquals("4 / " + cards, pageInfo(c.get()));
        c.pause().stop().destroy();
        // A fresh activity after destroy shows the same page, which is the only proof here that
        // the index is kept.
        assertEquals("4 / " + cards, pageInfo(start().get()));
    }

    @Test
    public void savedPagePastLastCardShowsLastPage() {
        // A saved index 5 past the end is expected to clamp to the last page; with 10 cards the
        // label reads "10 / 10".
        app.getSharedPreferences("c01a", 0).edit().putInt("CurrentCardIndex", cards + 5).commit();
        assertEquals(cards + " / " + cards, pageInfo(start().get()));
    }

    @Test
    @Config(qualifiers = "fr")
    public void unlistedSystemLanguageSelectsFirstLanguage() {
        assertEquals("English", ((Spinner) start().get().findViewById(R.id.spLanguage)).getSelectedItem());
    }

    @Test
    public void soundButtonSwitchesIconAndMutes() {
        Main_A a = start().get();
        GlobalVariable gv = (GlobalVariable) a.getApplication();
        ImageButton ib = a.findViewById(R.id.ibtnSoundEffect);
        // The stream id is zeroed first. Muting must then leave it at 0, and switching sound back
        // on must play something that sets a non-zero id.
        gv.mSoundManager.curPlayStreamID = 0;
        ib.performClick();
        assertEquals(R.drawable.sound_effect_off, shadowOf(ib.getDrawable()).getCreatedFromResId());
        assertEquals(0, gv.mSoundManager.curPlayStreamID);
        ib.performClick();
        assertEquals(R.drawable.sound_effect_on, shadowOf(ib.getDrawable()).getCreatedFromResId());
        assertTrue(gv.mSoundManager.curPlayStreamID != 0);
    }

    @Test
    public void appBarSwitchShowsAndHidesAppBarAndIsKept() {
        ActivityController<Main_A> c = start();
        // The app bar starts hidden, and its switch state must outlive the activity in both
        // directions.
        assertEquals(View.GONE, c.get().findViewById(R.id.myAppBar).getVisibility());
        c.get().findViewById(R.id.ibMyAppBarSwitch).performClick();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.myAppBar).getVisibility());
        c.pause().stop().destroy();
        Main_A a = start().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.myAppBar).getVisibility());
        a.findViewById(R.id.ibMyAppBarSwitch).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.myAppBar).getVisibility());
    }

    @Test
    public void languageChoiceReloadsScreenInItAndKeepsIt() {
        ActivityController<Main_A> c = start();
        ((Spinner) c.get().findViewById(R.id.spLanguage)).setSelection(1);
        idle();
        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop().destroy();
        Main_A a = Robolectric.buildActivity(Main_A.class, next).setup().get();
        assertEquals("繁體中文", ((Spinner) a.findViewById(R.id.spLanguage)).getSelectedItem());
        // Both the resource locale and the stored AppLangCode are zh_TW after the reload.
        assertEquals("zh_TW", a.getResources().getConfiguration().locale.toString());
        assertEquals("zh_TW", a.getSharedPreferences("c01a", 0).getString("AppLangCode", ""));
    }

    @Test
    public void mHouseShowsRateDialogAndLongPressRecordsRate() {
        Main_A a = start().get();
        ImageButton ib = a.findViewById(R.id.ibtnMHouse);
        ib.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.rate_title), shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=zenvinix.kids.edu.pro", shadowOf(a).getNextStartedActivity().getDataString());
        // Opening the store from the dialog does not mark the app as rated; only a long press on
        // the house button does.
        assertFalse(((GlobalVariable) a.getApplication()).objPromoMgr.getHasRateUs());
        ib.performLongClick();
        assertTrue(((GlobalVariable) a.getApplication()).objPromoMgr.getHasRateUs());
    }

    @Test
    public void backShowsQuitDialog() {
        Main_A a = start().get();
        // The quit dialog is opened three times: the negative button only dismisses it, the
        // neutral button opens the store page, and only the positive button finishes the activity.
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.Exit_Msg), shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=zenvinix.kids.edu.pro", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
