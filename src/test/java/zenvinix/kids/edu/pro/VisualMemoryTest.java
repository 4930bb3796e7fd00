/*
 * Plays visual-memory mode end to end. Main_A picks the page and the mode; Card_B shows the card
 * black until its word is spoken, grey until the Puzzle_C puzzle is solved, and then in colour.
 * Progress is kept as "name_step=1|" entries in VMCardsState. The helpers chain: open builds
 * Main_A and then Card_B from its intent, play also closes the hint with Go, and solvePuzzle runs
 * the puzzle and brings the card screen back. Fields main and card hold the controllers so helpers
 * can stop and restart them. Every media clip is recorded and given a fixed 400 ms length, so the
 * idle times line up.
 */
package zenvinix.kids.edu.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import my.card.lib.AppTestBase;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2.CardImageStates;
import my.card.lib.common.VM_Card2.CardMode;
import stubs.StubServer;

/**
 * Visual-memory mode: chosen in the main screen's mode dialog, played on the card screen (Card_B)
 * with its speech and puzzle (Puzzle_C).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualMemoryTest extends AppTestBase {
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The full-colour value at the sample point. A black card reads 0xff000000, and a grey one has
     * equal red, green and blue bytes.
     */
    static final int ORANGE = 0xffef6c00; // cat.png at (10, 10)
    ActivityController<Main_A> main;
    ActivityController<Card_B> card;
    /**
     * Each clip source handed to a media player, in order, so the last test can check that the
     * finish sound played.
     */
    final List<DataSource> clips = new ArrayList<DataSource>();

    /**
     * Runs before each test, and JUnit makes a new instance per test, so clips starts empty every
     * time.
     */
    @Before
    public void clips() {
        // A host decodes no mp3; every clip is taken to last 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            clips.add(ds);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
    }

    /**
     * The same preferences file the app reads, written before an activity is built so it sees the
     * values.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("c01a", 0);
    }

    /** Main_A -> page -> Start -> the mode -> Card_B. */
    Card_B open(int page, int mode) {
        main = Robolectric.buildActivity(Main_A.class).setup();
        // The seek bar's progress is a zero-based page index.
        main.get().sbPages.setProgress(page);
        main.get().btnMain.performClick();
        ShadowDialog.getLatestDialog().findViewById(mode).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        card = Robolectric.buildActivity(Card_B.class, it).setup();
        // Three seconds let the card screen finish its start-up work, including any hint dialog.
        idle(3000);
        return card.get();
    }

    /** Visual-memory card screen with its hint dialog closed by Go. */
    Card_B play(int page) {
        Card_B a = open(page, R.id.llInteractiveMode);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGo).performClick();
        idle(2000);
        return a;
    }

    /** The puzzle button, then the puzzle solved; it closes itself and the card screen is back. */
    void solvePuzzle(Card_B a) {
        a.ibtnPuzzle.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        // The card screen is stopped while the puzzle is in front, then restarted and resumed
        // after it closes.
        card.pause().stop();
        ActivityController<Puzzle_C> puzzle = Robolectric.buildActivity(Puzzle_C.class, it).setup();
        // Reports success for the puzzle's own target directly, without dragging pieces. The 1500
        // ms idle lets the puzzle close itself.
        puzzle.get().ProcSuccess(puzzle.get().TargetNo);
        idle(1500);
        assertTrue(puzzle.get().isFinishing());
        puzzle.pause().stop().destroy();
        card.restart().resume();
        idle(100);
    }

    static View view(Card_B a, int id) {
        // Looks the id up in the currently selected card view, so the result follows whichever
        // card is showing.
        return a.g.getSelectedView().findViewById(id);
    }

    /** The card picture at (10, 10) as the card shows it (black, grey or its colour). */
    static int shown(Card_B a) {
        // Draws the drawable into a 240x320 bitmap with temporary bounds, then restores the old
        // bounds so the on-screen drawing is unchanged, and returns the ARGB pixel at (10, 10).
        Drawable d = ((ImageView) view(a, R.id.ivCard)).getDrawable();
        Rect r = d.copyBounds();
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 240, 320);
        d.draw(new Canvas(b));
        d.setBounds(r);
        return b.getPixel(10, 10);
    }

    static void storeStates(String states) {
        // commit() writes synchronously, so an activity built right after reads the new states.
        prefs().edit().putString("VMCardsState", states).commit();
    }

    @Test
    public void modeChoiceOpensTheCardScreenInThatMode() {
        Card_B a = open(0, R.id.llNormalMode);
        assertEquals(CardMode.Normal, a.gv.vm_card.card_mode);
        // Normal mode shows no hint dialog with a Go button, the word is visible and the picture
        // is already in colour.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnGo)); // no hint dialog
        assertEquals(View.VISIBLE, view(a, R.id.tvEng).getVisibility());
        assertEquals(ORANGE, shown(a));

        a = open(0, R.id.llInteractiveMode);
        assertEquals(CardMode.VisualMemory, a.gv.vm_card.card_mode);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.btnGo).performClick();
        assertFalse(hint.isShowing());
        idle(2000);
        // First use: the card is tapped for the player, the speech button pulses, then the pointer
        // shows that first step. Robolectric drops a view animation restarted by startNow(), so
        // the pulse's frames are run here.
        Animation pulse = a.ibtnSpeechEng.getAnimation();
        // Steps the clock in 100 ms until getTransformation returns false. That marks the end of
        // the animation, whose listener then shows the step-one pointer.
        for (long t = pulse.getStartTime(); pulse.getTransformation(t, new Transformation()); t += 100) ;
        assertEquals(View.VISIBLE, a.ibtnHintStep1.getVisibility());
        assertEquals(View.VISIBLE, a.llFunAreaHint.getVisibility());
        assertEquals(View.INVISIBLE, view(a, R.id.tvEng).getVisibility());
    }

    @Test
    public void cardGoesBlackGreyColour() {
        Card_B a = play(0);
        // Before speaking, the sample reads pure black.
        assertEquals(0xff000000, shown(a));

        a.ibtnSpeechEng.performClick();
        idle(1500); // the word comes in, the clip ends
        assertEquals(View.VISIBLE, view(a, R.id.tvEng).getVisibility());
        int grey = shown(a);
        // Grey means not black and all three colour bytes equal, for example 0xff808080.
        assertTrue(grey != 0xff000000 && (grey & 0xff) == ((grey >> 8) & 0xff) && (grey & 0xff) == ((grey >> 16) & 0xff));
        // Speaking the word stores cat_0=1, and the pointer moves on to step three.
        assertTrue(prefs().getString("VMCardsState", "").contains("cat_0=1"));
        assertEquals(View.VISIBLE, a.ibtnHintStep3.getVisibility()); // next step: the puzzle

        solvePuzzle(a);
        assertNotNull(a.g.getAnimation()); // the finish effect
        assertEquals(ORANGE, shown(a));
        assertEquals(R.drawable.card_bg_candy, shadowOf(view(a, R.id.llCardBg).getBackground()).getCreatedFromResId());
        // Solving stores cat_2=1 and records that the first-use hint was shown.
        assertTrue(prefs().getString("VMCardsState", "").contains("cat_2=1"));
        assertTrue(prefs().getBoolean("HasShowFirstInHint", false));

        // Kept for the next start.
        main = Robolectric.buildActivity(Main_A.class).setup();
        // A new Main_A reads the stored states back, and cat counts as the original image.
        assertEquals(CardImageStates.Org, main.get().gv.vm_card.GetCardState("cat"));
    }

    @Test
    public void resetClearsProgressAfterConfirm() {
        // cat is already finished, so the card opens in colour with its word showing.
        storeStates("cat_0=1|cat_2=1|dog_0=1|");
        prefs().edit().putBoolean("is_finish_all_puzzles", true).commit();
        Card_B a = open(0, R.id.llInteractiveMode);
        assertEquals(ORANGE, shown(a));
        assertEquals(View.VISIBLE, view(a, R.id.tvEng).getVisibility());

        ShadowDialog.getLatestDialog().findViewById(R.id.btnReset).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warning", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The getters use null and true as defaults, so these asserts pass only if reset wrote the
        // keys as "" and false, not if it removed them.
        assertEquals("", prefs().getString("VMCardsState", null));
        assertFalse(prefs().getBoolean("is_finish_all_puzzles", true));
        assertFalse(prefs().getBoolean("HasShowFirstInHint", true));
        assertEquals(0xff000000, shown(a));
        assertEquals(View.INVISIBLE, view(a, R.id.tvEng).getVisibility());
    }

    @Test
    public void lastCardFinishedOpensCollectionWithMessageSoundAndLog() throws Exception {
        // Every card but sun is fully done and sun is already spoken. Solving the puzzle on page
        // 9, expected to be sun's, therefore finishes the set.
        String states = "sun_0=1|";
        for (String n : new String[]{"cat", "dog", "drum", "bird", "apple", "fish", "cow", "bell", "bee"}) {
            states += n + "_0=1|" + n + "_2=1|";
        }
        storeStates(states);
        // A phone GUID is stored before the app starts. The server runs only for this test and is
        // stopped in finally, even when an assert fails.
        prefs().edit().putString("PHONE_GUID", "0123456789abcdef0123456789abcdef").commit();
        StubServer stub = StubServer.start();
        try {
            Card_B a = play(9);
            solvePuzzle(a);
            assertTrue(prefs().getBoolean("is_finish_all_puzzles", false));
            // 1100 ms lets the finish effect end, after which the collection opens with FROM set
            // to CARD_MENU.
            idle(1100); // the finish effect ends
            Intent coll = shadowOf(a).getNextStartedActivity();
            assertEquals(Coll_A1.class.getName(), coll.getComponent().getClassName());
            assertEquals("CARD_MENU", coll.getStringExtra("FROM"));

            idle(1300);
            assertEquals(a.getString(R.string.FinishAllPuzzleMsg), ShadowToast.getTextOfLatestToast());
            // The finish sound is matched by its android.resource URI, built from the package name
            // and the raw resource id.
            assertTrue(clips.contains(DataSource.toDataSource("android.resource://zenvinix.kids.edu.pro/" + R.raw.finish_all_puzzles)));
            // Polls in real time, up to 100 × 50 ms = 5 s, until the vmallpass line reaches the
            // log.
            for (int i = 0; i < 100 && !MyTools.GetUrlData("http://localhost:8765/log").contains("vmallpass"); i++) Thread.sleep(50);
            assertTrue(MyTools.GetUrlData("http://localhost:8765/log").contains("vmallpass ?AID=c01a"));
        } finally {
            stub.stop();
        }
    }
}
