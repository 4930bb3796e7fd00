/*
 * Runs the networked features against a StubServer on localhost:8765, which is started once before
 * this class's tests and stopped after them. The assertions read files the app saves under its
 * files directory, the text the server returns at /log, the app bar's children and the alert
 * dialogs shown. waitFor blocks until a background result appears; MainMenuTest also calls it.
 * dialogTitled finds a shown alert by its title, because start-up can show several dialogs at
 * once.
 */
package zenvinix.kids.edu.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import my.card.lib.AppTestBase;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.myappbar.LoaderAppIcon;
import my.card.lib.myappbar.LoaderImageView;
import stubs.StubServer;

/**
 * The parts that talk to the maker's servers, against the stand-in in stubs/. It is started before
 * the app is created, since the app fetches its remote config in GlobalVariable.onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInTest extends AppTestBase {
    static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Scans every dialog shown so far, not only the latest, and returns the first AlertDialog
     * whose title equals the text, or null.
     */
    static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) return d;
        }
        return null;
    }

    @Test
    public void startFetchesConfigAndRegistersPhone() throws Exception {
        final GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        final File saved = new File(gv.getFilesDir(), "config/config2.txt");
        // Waits for two results: the saved config copy and a non-empty GUID from phone
        // registration.
        waitFor(() -> saved.exists() && !gv.mMyLogManager.GetPhoneGuid().isEmpty());
        // The saved copy must match the raw config2 resource text exactly.
        assertEquals(MyTools.GetRawFileText(gv, R.raw.config2), MyTools.GetTextFromStorage(gv, "config", "config2.txt"));
        String guid = gv.mMyLogManager.GetPhoneGuid();
        // /log returns the requests the server received as text; the registration line carries the
        // GUID and the app id and version query.
        assertTrue(MyTools.GetUrlData("http://localhost:8765/log").contains("regphone " + guid + " A_AID=c01aP&A_VER=1.0&"));

        gv.mMyLogManager.Log_VMAllPass();
        // The vmallpass request arrives later, so the log is waited on instead of read once.
        waitFor(() -> MyTools.GetUrlData("http://localhost:8765/log").contains("vmallpass ?AID=c01aP&UID=" + guid + "&DTS="));
    }

    @Test
    public void appBarShowsServerListAndOpensApps() throws Exception {
        ComponentName animals = new ComponentName("zenvinix.kids.edu.animals", "zenvinix.kids.edu.animals.Main");
        // Registers the animals app as installed with a launcher activity, so the bar can launch
        // it rather than send the user to the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(animals);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(animals, launcher);

        Main_A a = Robolectric.buildActivity(Main_A.class).setup().get();
        final GlobalVariable gv = (GlobalVariable) a.getApplication();
        waitFor(() -> gv.myAppBar.LoadSuccessed);
        LinearLayout bar = gv.myAppBar.findViewById(R.id.llAppBar);
        // With the server list the bar has four items. The first two are LoaderAppIcon views, and
        // the fourth is a LoaderImageView whose icon is downloaded and saved under myappbar.
        assertEquals(4, bar.getChildCount());
        assertTrue(((FrameLayout) bar.getChildAt(0)).getChildAt(0) instanceof LoaderAppIcon);
        assertTrue(((FrameLayout) bar.getChildAt(1)).getChildAt(0) instanceof LoaderAppIcon);
        final LoaderImageView shapes = (LoaderImageView) ((FrameLayout) bar.getChildAt(3)).getChildAt(0);
        final File icon = new File(a.getFilesDir(), "myappbar/appicon_shapes_new.png");
        waitFor(() -> shapes.mBitmap != null && icon.exists());
        assertTrue(new File(a.getFilesDir(), "myappbar/jj_apps_card_en.txt").exists());

        // Item 1 launches the installed animals package; item 3 opens the shapes store page
        // instead.
        bar.getChildAt(1).performClick();
        assertEquals("zenvinix.kids.edu.animals", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        bar.getChildAt(3).performClick();
        assertEquals("market://details?id=zenvinix.kids.edu.shapes", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadedIconShownAgainAndSavedOnlyWhenAsked() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        String url = "http://localhost:8765/icons/96/appicon_colors.png";
        // Built with both boolean flags false; the assertion below expects no copy of the icon
        // under files/myappbar.
        final LoaderImageView icon = new LoaderImageView(c, url, false, false);
        waitFor(() -> icon.mImage.getParent() == icon);
        assertFalse(new File(c.getFilesDir(), "myappbar/appicon_colors.png").exists());
        // Loading the same URL again must reuse the single image view, so the child count stays at
        // two.
        icon.setImageDrawable(url);
        waitFor(() -> icon.mImage.getVisibility() == View.VISIBLE);
        assertEquals(2, icon.getChildCount()); // the spinner and the one image
    }

    @Test
    public void newerVersionShowsUpdateDialogAndMenuItem() throws Exception {
        Main_A a = Robolectric.buildActivity(Main_A.class).setup().get();
        waitFor(() -> dialogTitled(a.getString(R.string.UpdateTitle)) != null);
        AlertDialog update = (AlertDialog) dialogTitled(a.getString(R.string.UpdateTitle));
        // The update message is expected to start with the server's release note, followed by a
        // blank line.
        assertTrue(shadowOf(update).getMessage().toString().startsWith("New cards and puzzles.\n\n"));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=zenvinix.kids.edu.pro", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.ibtnMenu).performClick();
        View item = ShadowDialog.getLatestDialog().findViewById(R.id.llBtnUpdate);
        // Once the server reports a newer version, the menu's update item becomes visible and
        // opens the same store page.
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        assertEquals("market://details?id=zenvinix.kids.edu.pro", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void userNotifyLineShowsItsDialog() throws Exception {
        Main_A a = Robolectric.buildActivity(Main_A.class).setup().get();
        // The server's notify line produces a "News" alert, whose positive button opens the
        // advertised app's store page.
        waitFor(() -> dialogTitled("News") != null);
        AlertDialog notice = (AlertDialog) dialogTitled("News");
        assertEquals("Our new app Kids Shapes is out.", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=zenvinix.kids.edu.shapes", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
