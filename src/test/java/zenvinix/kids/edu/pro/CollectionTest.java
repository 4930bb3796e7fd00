/*
 * Drives the Coll_A1 card grid from two entry points. From the main screen's list button, tapping
 * an item starts Card_B at that card, and the close button finishes the grid. From the card
 * screen's menu in visual-memory mode, each item's background follows the stored VMCardsState, and
 * a tap finishes the grid with the card index as its result. Small static helpers turn adapter
 * positions into child views, click them and read which resource a background came from. Each test
 * idles the main looper after setup before it reads any grid children.
 */
package zenvinix.kids.edu.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import my.card.lib.AppTestBase;

/**
 * Collection (Coll_A1) from the main screen's list button and from the card menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends AppTestBase {
    /**
     * Advances the paused main looper by ms, so that tasks posted or delayed within that time run.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }


    /**
     * getChildAt takes an index among the children laid out now, so the adapter position is
     * shifted by the first visible position. A position outside the visible range gives null.
     */
    static View item(Coll_A1 c, int pos) {
        return c.gvCards.getChildAt(pos - c.gvCards.getFirstVisiblePosition());
    }

    /**
     * Performs the same item click a touch would, passing the position as both the position and
     * the row id.
     */
    static void tap(Coll_A1 c, int pos) {
        c.gvCards.performItemClick(item(c, pos), pos, pos);
    }

    /**
     * Returns the resource id the item's sflItem background was created from, so tests tell the
     * background states apart without comparing pixels.
     */
    static int bg(Coll_A1 c, int pos) {
        return shadowOf(item(c, pos).findViewById(R.id.sflItem).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the one-based "n / total" label in the view Card_B currently has selected; the cast
     * assumes the activity is a Card_B.
     */
    static String cardNo(Activity a) {
        return ((TextView) ((Card_B) a).g.getSelectedView().findViewById(R.id.tvCardNo)).getText().toString();
    }

    @Test
    public void fromMainListOpensTheTappedCardAndCloseGoesBack() {
        Main_A m = Robolectric.buildActivity(Main_A.class).setup().get();
        m.ibtnList.performClick();
        // The list button only records a start intent, so the grid activity is built by hand from
        // that intent.
        Coll_A1 c = Robolectric.buildActivity(Coll_A1.class, shadowOf(m).getNextStartedActivity()).setup().get();
        idle(100);
        GridView g = c.gvCards;
        assertEquals(10, g.getAdapter().getCount());
        ImageView pic = (ImageView) item(c, 0).findViewById(R.id.ivObjectSamll);
        // The first thumbnail is expected as a bitmap 240 pixels wide, and outside memory mode its
        // background is cardslist_item_bg_3.
        assertEquals(240, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.cardslist_item_bg_3, bg(c, 0));

        // Position 3 is the fourth card, so the label below reads "4 / 10".
        tap(c, 3);
        Intent it = shadowOf(c).getNextStartedActivity();
        assertEquals(Card_B.class.getName(), it.getComponent().getClassName());
        Card_B card = Robolectric.buildActivity(Card_B.class, it).setup().get();
        idle(100);
        assertEquals("4 / 10", cardNo(card));

        c.findViewById(R.id.ibCollClose).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void fromCardMenuShowsMemoryStatesAndReturnsTheTappedCard() {
        // Seeds memory progress: cat has both marks and dog only its _0 mark. The asserts below
        // expect these at positions 0 and 1, while position 2 has none.
        RuntimeEnvironment.getApplication().getSharedPreferences("c01a", 0).edit()
                .putString("VMCardsState", "cat_0=1|cat_2=1|dog_0=1|").commit();
        ActivityController<Main_A> main = Robolectric.buildActivity(Main_A.class).setup();
        main.get().btnMain.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llInteractiveMode).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as Android does when the card screen covers it.
        main.pause().stop();
        ActivityController<Card_B> card = Robolectric.buildActivity(Card_B.class, it).setup();
        // Three seconds let the card screen show its hint dialog, and Go closes it before the menu
        // is used.
        idle(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGo).performClick();
        idle(2000);

        card.get().myCardMenu.ibtnCollection.performClick();
        Intent open = shadowOf(card.get()).getNextStartedActivity();
        // The card screen is stopped while the collection is in front, and restart() brings it
        // back later.
        card.pause().stop();
        ActivityController<Coll_A1> coll = Robolectric.buildActivity(Coll_A1.class, open).setup();
        Coll_A1 c = coll.get();
        idle(100);
        assertEquals(R.drawable.cardslist_item_bg_finish, bg(c, 0)); // colour
        assertEquals(R.drawable.cardslist_item_bg_2, bg(c, 1)); // grey
        assertEquals(R.drawable.cardslist_item_bg, bg(c, 2)); // black
        // Besides the black background, the unplayed card's thumbnail also carries a colour
        // filter.
        assertNotNull(((ImageView) item(c, 2).findViewById(R.id.ivObjectSamll)).getColorFilter());

        tap(c, 2);
        // In this flow a tap ends the grid with a result instead of opening a new card screen.
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        assertEquals(2, result.getIntExtra("CardNo", -1));
        coll.pause().stop().destroy();
        // Replays Android's return order: restart, then the result is delivered, then resume.
        card.restart();
        shadowOf(card.get()).receiveResult(open, Activity.RESULT_OK, result);
        card.resume();
        idle(1000);
        // The returned CardNo 2 is zero-based, so the card screen shows "3 / 10".
        assertEquals("3 / 10", cardNo(card.get()));
    }
}
