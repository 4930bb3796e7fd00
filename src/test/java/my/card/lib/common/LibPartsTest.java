/*
 * Builds PromoteCard, FlipAnimation, VM_Card and LangLib on the test application or a bare
 * activity and checks their results. The tests share only the application context.
 */
package my.card.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import my.card.lib.AppTestBase;
import my.card.lib.R;

/**
 * PromoteCard, FlipAnimation, VM_Card and LangLib.GetLangName, which no screen of this app uses,
 * used as a screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibPartsTest extends AppTestBase {
    Context c = RuntimeEnvironment.getApplication();

    @Test
    public void promoteCardReadsListsAndBuildsView() {
        // PromoteCard reads this list when it is built, so the list is committed first, and
        // synchronously.
        c.getSharedPreferences("c01a", 0).edit().putString("PROMOTE_APPS_POS", "2,6").commit();
        PromoteCard pc = new PromoteCard(c);
        assertEquals("Kids Colors", pc.GetPromoteAppName(6));
        assertEquals("zenvinix.kids.edu.colors", pc.GetPromoteAppPkgName(6));
        assertEquals("c02a", pc.GetPromoteAppID(2));
        // Position 4 is not among those written above, and its id comes back empty.
        assertEquals("", pc.GetPromoteAppID(4));
        View v = pc.GetPresentView("c03a");
        assertEquals("Present 2", ((TextView) v.findViewById(R.id.tvTitle)).getText().toString());
        pc.SaveData_HasShowPromoteCard("c03a", true);
        // A new PromoteCard reads the flag back, so the flag is stored and not only held in
        // memory.
        assertTrue(new PromoteCard(c).GetData_HasShowPromoteCard("c03a"));
        // The flag is kept per card id; another id stays false.
        assertFalse(pc.GetData_HasShowPromoteCard("c02a"));
    }

    @Test
    public void flipAnimationTurnsOneViewIntoTheOther() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        View from = new View(a), to = new View(a);
        // The target starts hidden; flipCard should swap which of the two is shown.
        to.setVisibility(View.GONE);
        root.addView(from, 100, 100);
        root.addView(to, 100, 100);
        a.setContentView(root);
        FlipAnimation f = new FlipAnimation(a, from, to);
        // A one-element array, so the anonymous listener can count the end calls.
        final int[] ends = {0};
        f.setOnAnimation2Listener(new FlipAnimation.OnAnimationListener() {
            public void onAnimationStart() {}
            public void onAnimationEnd() { ends[0]++; }
        });
        f.flipCard();
        // One second of main looper time lets both halves of the flip finish.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, from.getVisibility());
        assertEquals(View.VISIBLE, to.getVisibility());
        // The end listener fires exactly once for a whole flip.
        assertEquals(1, ends[0]);
    }

    @Test
    public void vmCardKeepsStatesUnderItsSaveKey() {
        VM_Card vm = new VM_Card(c);
        vm.SaveKey = "A";
        assertFalse(vm.SetCardKeyValue(3, VM_Card.ClickSpeech1, true));
        assertTrue(vm.SetCardKeyValue(3, VM_Card.FinishPuzzle, true));
        VM_Card same = new VM_Card(c);
        same.SaveKey = "A";
        // A new instance with the same SaveKey restores card 3 as Org, while key B below sees
        // Black, so the states are stored apart by SaveKey.
        same.RestoreData();
        assertEquals(VM_Card.CardImageStates.Org, same.GetCardState(3));
        VM_Card other = new VM_Card(c);
        other.SaveKey = "B";
        other.RestoreData();
        assertEquals(VM_Card.CardImageStates.Black, other.GetCardState(3));
    }

    /**
     * French is not a listed locale, so the name falls back to the first language's.
     */
    @Test
    @Config(qualifiers = "fr")
    public void unlistedLocaleNamesTheFirstLanguage() {
        assertEquals("English", LangLib.GetLangName(c));
    }
}
