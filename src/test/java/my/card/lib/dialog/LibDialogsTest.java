/*
 * Opens the library's dialogs from a bare activity, or from the main screen once its app bar has
 * loaded. Each dialog is shown, the main looper is idled so its grid or list lays out its rows,
 * then the row count is checked against its data, a row is tapped and the reported position or
 * started store page is checked. Close controls must dismiss the dialog.
 */
package my.card.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import my.card.lib.AppTestBase;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.VM_Card2;
import zenvinix.kids.edu.pro.Main_A;

/**
 * The library's dialogs that no screen of this app opens, shown by a caller as a screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibDialogsTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cardsListShowsCardsAndReportsTap() {
        GlobalVariable gv = (GlobalVariable) a.getApplication();
        // CardsList takes its card data and card states from the application, so both are set
        // before it is built.
        gv.Cards_Data_Array_ResId = zenvinix.kids.edu.pro.R.array.cards_data_c01a;
        gv.vm_card = new VM_Card2(a);
        CardsList cl = new CardsList(a);
        final int[] got = {-1};
        cl.setOnItemClickListener(pos -> got[0] = pos);
        cl.ShowDialog();
        // Idling lets the grid lay out its cells; getChildAt below depends on that.
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = cl.mDialog.findViewById(R.id.gvCards);
        // One cell per entry of the card data array.
        assertEquals(a.getResources().getStringArray(gv.Cards_Data_Array_ResId).length, g.getCount());
        ImageView iv = g.getChildAt(1).findViewById(R.id.ivObjectSamll);
        // The thumbnail holds a decoded bitmap, not just a placeholder.
        assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
        g.performItemClick(g.getChildAt(1), 1, 1);
        assertEquals(1, got[0]);
        // The main menu row closes the dialog.
        cl.mDialog.findViewById(R.id.llMainMenu).performClick();
        assertFalse(cl.mDialog.isShowing());
    }

    @Test
    public void myAppsGridShowsAppBarAppsAndOpensTapped() throws Exception {
        // The app grid lists the app bar's apps, which openMain waits to load.
        Main_A m = openMain();
        MyAppsGridView d = new MyAppsGridView(m);
        d.ShowDialog();
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = d.mDialog.findViewById(R.id.gvMyApps);
        // Child count is compared, so every app cell is laid out at once.
        assertEquals(((GlobalVariable) m.getApplication()).myAppBar.alObjs_ORG_ALL.size(), g.getChildCount());
        View cell = g.getChildAt(2);
        assertEquals("Kids Colors", ((TextView) cell.findViewById(R.id.tvAppName)).getText().toString());
        g.performItemClick(cell, 2, 2);
        // Tapping a cell opens that app's store page.
        assertEquals("market://details?id=zenvinix.kids.edu.colors", shadowOf(m).getNextStartedActivity().getDataString());
        d.mDialog.findViewById(R.id.ibClose).performClick();
        assertFalse(d.mDialog.isShowing());
    }

    @Test
    public void myAppsListShowsAppBarAppsAndOpensTapped() throws Exception {
        Main_A m = openMain();
        MyAppsList d = new MyAppsList(m);
        d.ShowDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The list has no id of its own; it is the second child of the promote layout.
        ListView lv = (ListView) ((android.widget.LinearLayout) d.mDialog.findViewById(R.id.llPromoteCard)).getChildAt(1);
        assertEquals(((GlobalVariable) m.getApplication()).myAppBar.alObjs_ORG_ALL.size(), lv.getCount());
        View row = lv.getChildAt(2);
        assertEquals("Kids Colors", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        // Each row's second line holds the app's description.
        assertEquals("Learn the colours", ((TextView) row.findViewById(R.id.tvObjectName2)).getText().toString());
        lv.performItemClick(row, 2, 2);
        assertEquals("market://details?id=zenvinix.kids.edu.colors", shadowOf(m).getNextStartedActivity().getDataString());
    }

    @Test
    public void selectBonusShowsPresentsAndReportsTap() {
        // SelectBonus needs no app data; a bare activity is enough.
        SelectBonus sb = new SelectBonus(a);
        final int[] got = {-1};
        sb.setOnItemClickListener(pos -> got[0] = pos);
        sb.ShowDialog();
        shadowOf(Looper.getMainLooper()).idle();
        GridView gv = sb.mDialog.findViewById(R.id.gvBonus);
        // The bonus grid shows three presents.
        assertEquals(3, gv.getChildCount());
        gv.performItemClick(gv.getChildAt(2), 2, 2);
        // The listener receives the tapped position.
        assertEquals(2, got[0]);
    }

    @Test
    public void webViewDialogLoadsTellsAndCloses() {
        WebViewDialog d = new WebViewDialog(a);
        String url = "http://localhost:8765/page.html";
        // ShowDialog loads the page at once, before any idling.
        d.ShowDialog(url);
        WebView wv = d.mDialog.findViewById(R.id.webView1);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        WebViewClient c = shadowOf(wv).getWebViewClient();
        // The client's callbacks are called directly, as the WebView would: page start toasts the
        // loading text, and a connection error toasts the failure text.
        c.onPageStarted(wv, url, null);
        assertEquals(a.getString(R.string.LoadingText), ShadowToast.getTextOfLatestToast());
        c.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(a.getString(R.string.LoadFail), ShadowToast.getTextOfLatestToast());
        // The close button dismisses the dialog.
        d.mDialog.findViewById(R.id.ibClose).performClick();
        assertFalse(d.mDialog.isShowing());
    }
}
