/*
 * Takes the main screen through its start dialog into the card screen, then turns on one extra
 * card and checks that it comes after the ordinary cards, hides its close button, lists every
 * app-bar app in a grid and opens a tapped app's store page. idleFrames lets the card gallery's
 * slide finish before the selected position is read.
 */
package my.card.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import my.card.lib.AppTestBase;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import zenvinix.kids.edu.pro.Card_B;
import zenvinix.kids.edu.pro.Main_A;

/**
 * The promotion card that Card shows after the cards when AdditionCardsCount > 0 (no screen of
 * this app sets it): the app bar's apps in a grid.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionCardTest extends AppTestBase {
    @Test
    public void promotionCardShowsAppGrid() throws Exception {
        Main_A m = openMain();
        GlobalVariable gv = (GlobalVariable) m.getApplication();
        m.sbPages.setProgress(9);
        // The start button opens a dialog; its normal-mode row starts the card screen.
        m.btnMain.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llNormalMode).performClick();
        // Robolectric only records the started intent, so the card screen is built from it by
        // hand.
        Intent it = shadowOf(m).getNextStartedActivity();
        Card_B c = Robolectric.buildActivity(Card_B.class, it).setup().get();

        // Set after the screen is built; notifying the adapter grows the gallery by one card
        // without a restart.
        gv.AdditionCardsCount = 1;
        ((BaseAdapter) c.g.getAdapter()).notifyDataSetChanged();
        idleFrames(100);
        // The selection sits one step left of the extra card, the last position.
        assertEquals(c.g.getCount() - 2, c.g.getSelectedItemPosition());
        c.findViewById(R.id.ibtnRight).performClick();
        // 1000 ms of frames lets the slide to the right reach its end.
        idleFrames(1000);
        assertEquals(c.g.getCount() - 1, c.g.getSelectedItemPosition());
        View card = c.g.getSelectedView();
        assertEquals(View.GONE, card.findViewById(R.id.ibClose).getVisibility());
        GridView apps = card.findViewById(R.id.gvMyApps);
        // One grid cell for each app the app bar loaded.
        assertEquals(gv.myAppBar.alObjs_ORG_ALL.size(), apps.getCount());
        // The cell view is made fresh from the adapter for position 2, with 2 as its id.
        apps.performItemClick(apps.getAdapter().getView(2, null, apps), 2, 2);
        // The tap starts an activity whose data is that app's store page.
        assertEquals("market://details?id=zenvinix.kids.edu.colors", shadowOf(m).getNextStartedActivity().getDataString());
    }
}
