/*
 * Checks the dialog opened by Main_A's menu button: About, Rate, Share and More Apps. One test
 * also checks what start-up leaves behind when nothing answers on localhost:8765. Each test builds
 * its own Main_A into field a first, because openMenu reads the button from it. Store and share
 * links are checked as the next started intent rather than being opened.
 */
package zenvinix.kids.edu.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import my.card.lib.AppTestBase;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.myappbar.LoaderImageView;

/**
 * The main menu's items, and the start while the servers' stand-in is down (none of these tests
 * starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTestBase {
    /**
     * The activity under test; each test sets it before calling openMenu.
     */
    Main_A a;

    /**
     * Returns the latest shown dialog, taken to be the menu. Opening it again gives a fresh dialog
     * that reflects current counts.
     */
    Dialog openMenu() {
        a.findViewById(R.id.ibtnMenu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startsWithStandInDown() throws Exception {
        a = Robolectric.buildActivity(Main_A.class).setup().get();
        final GlobalVariable gv = (GlobalVariable) a.getApplication();
        // Blocks until the app bar reports LoadSuccessed, even though no server is running.
        StandInTest.waitFor(() -> gv.myAppBar.LoadSuccessed);
        LinearLayout bar = gv.myAppBar.findViewById(R.id.llAppBar);
        // Without the server the bar is expected to hold three children, and the last child's
        // image already holds a bitmap.
        assertEquals(3, bar.getChildCount());
        assertTrue(((LoaderImageView) ((FrameLayout) bar.getChildAt(2)).getChildAt(0)).mBitmap != null);
        // The registration URL still names localhost:8765, but no remote config copy is written
        // under files/config.
        assertEquals("http://localhost:8765/log/regphone", gv.mConfigManager.get("LogRegPhoneUrl", ""));
        assertFalse(new File(a.getFilesDir(), "config/config2.txt").exists());
        // No phone GUID is registered, no update dialog shows, and the update menu item stays
        // hidden.
        assertEquals("", gv.mMyLogManager.GetPhoneGuid());
        assertNull(StandInTest.dialogTitled(a.getString(R.string.UpdateTitle)));
        assertEquals(View.GONE, openMenu().findViewById(R.id.llBtnUpdate).getVisibility());
    }

    @Test
    public void aboutShowsNameVersionAndText() {
        a = Robolectric.buildActivity(Main_A.class).setup().get();
        Dialog menu = openMenu();
        menu.findViewById(R.id.llBtnAbout).performClick();
        // Idles 400 ms so the panel switch has run before visibilities are read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The title joins the app name and the version in parentheses.
        assertEquals("Kids Picture Cards (1.0)", ((TextView) menu.findViewById(R.id.tvAppTitle)).getText().toString());
        assertEquals(a.getString(R.string.AboutMsg), ((TextView) menu.findViewById(R.id.tvAppDesc)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llAboutDialog).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.svRoot).getVisibility());

        menu.findViewById(R.id.ivBack1).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.llAboutDialog).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.svRoot).getVisibility());

        // A long press on About toasts the text MyTools.GetScreenSize builds for this screen.
        menu.findViewById(R.id.llBtnAbout).performLongClick();
        assertEquals(MyTools.GetScreenSize(a), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensStorePage() {
        a = Robolectric.buildActivity(Main_A.class).setup().get();
        openMenu().findViewById(R.id.llBtnRate).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so that work posted by the button click runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=zenvinix.kids.edu.pro", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsAppLink() {
        a = Robolectric.buildActivity(Main_A.class).setup().get();
        openMenu().findViewById(R.id.llBtnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser that wraps a send intent, so the text is unpacked from
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Kids Picture Cards * https://play.google.com/store/apps/details?id=zenvinix.kids.edu.pro"));
    }

    @Test
    public void moreAppsListedFromSixteenOpensStoreList() {
        // With PuzzleFinishCount 10 and ClickSpeechCount 5, 15 in all, the More Apps item is
        // expected hidden. One more speech click makes 16, and the item shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("c01a", 0).edit()
                .putInt("PuzzleFinishCount", 10).putInt("ClickSpeechCount", 5).commit();
        a = Robolectric.buildActivity(Main_A.class).setup().get();
        assertEquals(View.GONE, openMenu().findViewById(R.id.llBtnMoreApps).getVisibility());

        ((GlobalVariable) a.getApplication()).ClickSpeechCount++;
        View item = openMenu().findViewById(R.id.llBtnMoreApps);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        // The item opens a store search with a fixed query, used here exactly as the app builds
        // it.
        assertEquals("market://search?q=JS10240219&c=apps", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
