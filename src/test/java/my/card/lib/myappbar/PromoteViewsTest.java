/*
 * Robolectric tests for MyAppBar. The first and third tests save a page text under the bar's save
 * path and page name, then let Main_A's application build its bar from it. The second test points
 * a new bar at a local server page and starts it. Assertions read the bar's list, grid and object
 * list (alObjs_ORG_ALL) and its LoadSuccessed and isLoading flags, waiting through AppTestBase's
 * waitFor where the result comes later. The last test drives LoaderAppIcon on its own.
 */
package my.card.lib.myappbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.card.lib.AppTestBase;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import zenvinix.kids.edu.pro.Main_A;

/**
 * MyAppBar's promotion lists (GetPromoteView, GetPromoteView3) and its apps grid, from a page an
 * earlier visit saved, which lists a new app whose icon is not loaded yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoteViewsTest extends AppTestBase {
    static String entry(String pkg, String icon, String name, String desc) {
        return pkg + ";1.0;http://localhost:8765/icons/{0}/;" + icon + ";" + name + ";" + desc + ";;1000;x;|";
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvAppName)).getText().toString();
    }

    @Test
    public void promoteViewsShowUninstalledAppsAndOpenTapped() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The page starts with a "JJ Apps|" header and lists four apps, the first under
        // zenvinix.kids.edu.pro, the package Main_A itself belongs to.
        MyTools.SaveTextToStorage(c, "JJ Apps|" + entry("zenvinix.kids.edu.pro", "appicon_cards.png", "Kids Picture Cards", "Cards")
                + entry("zenvinix.kids.edu.shapes", "appicon_shapes_new.png", "Kids Shapes", "Shapes")
                + entry("zenvinix.kids.edu.animals", "appicon_animals.png", "Kids Animals", "Animals")
                + entry("zenvinix.kids.edu.colors", "appicon_colors.png", "Kids Colors", "Colours"),
                c.getString(R.string.MyAppBarSavePath), c.getString(R.string.MyAppBarPage));
        Main_A m = openMain();
        MyAppBar bar = ((GlobalVariable) m.getApplication()).myAppBar;

        ListView all = bar.GetPromoteView();
        // Three rows from four entries, with Kids Animals second, fits Main_A's own entry being
        // left out of the list.
        assertEquals(3, all.getCount());
        assertEquals("Kids Animals", name(all.getAdapter().getView(1, null, all)));

        // GetPromoteView3 is asked for two rows; the assertions expect Kids Animals as the first
        // of them.
        ListView three = bar.GetPromoteView3(2);
        assertEquals(2, three.getCount());
        View row = three.getAdapter().getView(0, null, three);
        assertEquals("Kids Animals", name(row));
        three.performItemClick(row, 0, 0);
        assertEquals("market://details?id=zenvinix.kids.edu.animals", shadowOf(m).getNextStartedActivity().getDataString());

        BaseAdapter grid = bar.GetMyPromoteAppsGridViewAdapter(m, true);
        assertEquals(3, grid.getCount());
        // The ListView is only the parent handed to getView here; the grid keeps the same three
        // apps, with Kids Shapes first.
        assertEquals("Kids Shapes", name(grid.getView(0, null, all)));
    }

    @Test
    public void barBuiltInCodeLoadsTheGivenPage() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final MyAppBar bar = new MyAppBar(a, "http://localhost:8765/", "jj_apps_card_ja.txt");
        bar.Start();
        waitFor(() -> bar.LoadSuccessed);
        assertTrue(((String) bar.alObjs_ORG_ALL.get(1).getTag()).contains("こどもどうぶつ"));
    }

    @Test
    public void shortEntryBuiltAndAMalformedOneLeavesTheBarFreeToLoadAgain() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        String path = c.getString(R.string.MyAppBarSavePath), page = c.getString(R.string.MyAppBarPage);
        MyTools.SaveTextToStorage(c, "JJ Apps|zenvinix.kids.edu.pro;1.0;http://localhost:8765/icons/{0}/;appicon_cards.png|zenvinix.kids.edu.dots;1.0|", path, page);
        Main_A m = Robolectric.buildActivity(Main_A.class).setup().get();
        final MyAppBar bar = ((GlobalVariable) m.getApplication()).myAppBar;
        waitFor(() -> bar.alObjs_ORG_ALL.size() == 1); // the second entry has no icon fields
        // After the malformed entry is skipped the bar must not be left marked as loading, so the
        // later Start can load the new page.
        assertFalse(bar.isLoading);
        MyTools.SaveTextToStorage(c, "JJ Apps|" + entry("zenvinix.kids.edu.animals", "appicon_animals.png", "Kids Animals", "Animals"), path, page);
        bar.Start();
        waitFor(() -> bar.LoadSuccessed);
    }

    @Test
    public void appIconShownAgainOnce() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        final LoaderAppIcon icon = new LoaderAppIcon(c, c.getApplicationInfo());
        waitFor(() -> icon.getChildCount() == 3); // spinner, icon and border
        icon.setImageDrawable(c.getApplicationInfo());
        waitFor(() -> icon.mImage.getVisibility() == View.VISIBLE);
        // Setting the same app info again must show the image without adding a fourth child view.
        assertEquals(3, icon.getChildCount());
    }
}
