/*
 * Drives Puzzle_C through the real screen chain: Main_A picks a page and normal mode, then
 * Card_B's puzzle button starts the puzzle, each step taking the intent the previous screen left
 * behind. The card and puzzle controllers are fields, so the helpers can pause, restart and
 * destroy them as a user moving between screens would; backToCard must follow a puzzle that has
 * finished. Time passes only through idle, which runs the main looper's due tasks while moving its
 * clock forward. The jigsaw tests solve the puzzle by dragging pieces on the DragGridView with
 * synthetic touches, checked against aryPieceData, where cell i is right when it holds i.
 */
package my.card.lib.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import my.card.lib.AppTestBase;
import my.card.lib.ui.DragGridView;
import my.card.lib.ui.MyGallery2;
import zenvinix.kids.edu.pro.Card_B;
import zenvinix.kids.edu.pro.Main_A;
import zenvinix.kids.edu.pro.Puzzle_C;
import zenvinix.kids.edu.pro.R;

/**
 * Puzzle screen (Puzzle_C) as the card screen's puzzle button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest extends AppTestBase {
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Set by open and start and reused by puzzleButton and backToCard, so one test can leave the
     * puzzle and reopen it.
     */
    ActivityController<Card_B> card;
    ActivityController<Puzzle_C> puzzle;

    /** Main_A -> page -> Start -> Normal mode -> Card_B -> puzzle button. */
    Puzzle_C open(int page) {
        ActivityController<Main_A> main = Robolectric.buildActivity(Main_A.class).setup();
        main.get().sbPages.setProgress(page);
        main.get().btnMain.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llNormalMode).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        // Main_A is paused and stopped, as leaving it for the card screen would leave it.
        main.pause().stop();
        card = Robolectric.buildActivity(Card_B.class, it).setup();
        idle(3000); // the card menu's opening show
        return puzzleButton();
    }

    Puzzle_C puzzleButton() {
        card.get().ibtnPuzzle.performClick();
        Intent it = shadowOf(card.get()).getNextStartedActivity();
        card.pause().stop();
        return start(it);
    }

    /** The puzzle window shows and gets the focus (the jigsaw cuts its picture then). */
    Puzzle_C start(Intent it) {
        puzzle = Robolectric.buildActivity(Puzzle_C.class, it).setup();
        puzzle.windowFocusChanged(true);
        idle(1000);
        return puzzle.get();
    }

    /** The puzzle has closed itself or by its button: back on the card screen. */
    void backToCard() {
        assertTrue(puzzle.get().isFinishing());
        // The finished puzzle is torn down before Card_B restarts and resumes, the order in which
        // Android brings back a covered activity.
        puzzle.pause().stop().destroy();
        card.restart().resume();
        idle(500);
    }

    /**
     * Counts the cells whose piece number differs from the cell index; zero means solved.
     */
    static int misplaced(Puzzle_Jigsaw j) {
        int n = 0;
        for (int i = 0; i < j.aryPieceData.length; i++) if (j.aryPieceData[i] != i) n++;
        return n;
    }

    /** Drags the piece that belongs in the first wrong cell onto that cell. */
    static void placeOne(Puzzle_Jigsaw j) {
        // Callers must only use this while a piece is out of place, or this loop runs past the
        // array and throws. Example: for [0, 2, 1], to is 1 and from is 2, so the piece in cell 2
        // is dragged onto cell 1.
        int to = 0;
        while (j.aryPieceData[to] == to) to++;
        int from = 0;
        while (j.aryPieceData[from] != to) from++;
        DragGridView g = j.mDragGridView;
        View a = g.getChildAt(from), b = g.getChildAt(to);
        // Touches go to the centres of the two cells, in the grid's own coordinates.
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bx, by, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bx, by, 0));
        idle(100);
        assertEquals(to, (int) j.aryPieceData[to]);
    }

    @Test
    public void flipSolvedWhenEveryGalleryShowsTheCardsPiece() {
        Puzzle_C p = open(2);
        p.findViewById(R.id.ivMode_2).performClick(); // 4 pieces
        p = start(shadowOf(p).getNextStartedActivity());
        Puzzle_Flip f = p.objPuzzleFlip;
        assertEquals(View.VISIBLE, f.getVisibility());
        assertEquals(View.GONE, p.objPuzzleJigsaw.getVisibility());
        assertEquals(4, f.objGallery.length);
        idle(2000);
        assertEquals(0, p.gv.PuzzleFinishCount);

        MediaPlayer speech = p.mpSpeech1;
        for (int i = 0; i < 4; i++) {
            MyGallery2 g = f.objGallery[i];
            // Rounds the selection down to a multiple of six, for example 14 to 12, so pos % 6 is
            // always 0 and the assert reads entry 0 of gallery i's row in aryPuzzleData.
            int pos = g.getSelectedItemPosition() - g.getSelectedItemPosition() % 6;
            g.setSelection(pos);
            assertEquals(2, (int) f.aryPuzzleData[i][pos % 6]); // drum's own piece
        }
        // Polls in up to 30 steps of 100 ms for the finish to be counted.
        for (int i = 0; i < 30 && p.gv.PuzzleFinishCount == 0; i++) idle(100);
        assertEquals(1, p.gv.PuzzleFinishCount);
        assertEquals(View.GONE, p.findViewById(R.id.llPuzzleBorder).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.llVLine).getVisibility());
        assertTrue(speech.isPlaying()); // the card's speech, then it closes
        idle(1500);
        assertTrue(p.isFinishing());
    }

    @Test
    public void jigsawSolvedBySwapsFlashingTheLastMisplacedPieces() {
        Puzzle_C p = open(1);
        Puzzle_Jigsaw j = p.objPuzzleJigsaw;
        assertEquals(9, p.Puzzle_Mode);
        assertEquals(View.VISIBLE, j.getVisibility());
        assertEquals(9, j.mDragGridView.getChildCount());
        assertTrue(misplaced(j) > 0);

        while (misplaced(j) > 2) placeOne(j);
        idle(5100); // close to done and left alone
        for (int i = 0; i < 9; i++) {
            // After the pause, exactly the misplaced cells carry an animation.
            assertEquals(j.aryPieceData[i] != i, !shadowOf(j.mDragGridView.getChildAt(i)).getAnimations().isEmpty());
        }
        placeOne(j);
        assertEquals(Puzzle_Jigsaw.PuzzleState.Finish, j.mPuzzleState);
        assertEquals(1, p.gv.PuzzleFinishCount);
        // The finished card index matches the page the screen was opened on.
        assertEquals(1, p.gv.PuzzleFinish_CardIDX);
    }

    @Test
    public void jigsawOrderRestoredAfterLeaving() {
        Puzzle_C p = open(3);
        placeOne(p.objPuzzleJigsaw);
        // Copied, so the later comparison is not made against the same array.
        Integer[] left = p.objPuzzleJigsaw.aryPieceData.clone();
        p.findViewById(R.id.ibPuzzleClose).performClick();
        backToCard();

        p = puzzleButton();
        assertArrayEquals(left, p.objPuzzleJigsaw.aryPieceData);
    }

    @Test
    public void modeChangeKept() {
        Puzzle_C p = open(0);
        for (int id : new int[]{R.id.ivMode_1, R.id.ivMode_2, R.id.ivMode_3, R.id.ivMode_4, R.id.ivMode_5}) {
            assertEquals(View.VISIBLE, p.findViewById(id).getVisibility()); // cat allows all five
        }
        p.findViewById(R.id.ivMode_5).performClick();
        // Choosing another mode ends this Puzzle_C and starts a new one through an intent.
        assertTrue(p.isFinishing());
        p = start(shadowOf(p).getNextStartedActivity());
        assertEquals(20, p.objPuzzleJigsaw.mDragGridView.getChildCount());
        p.findViewById(R.id.ibPuzzleClose).performClick();
        backToCard();

        p = puzzleButton();
        assertEquals(20, p.Puzzle_Mode);
        assertNotNull(p.findViewById(R.id.ivMode_5).getAnimation()); // shown as the chosen one
    }

    @Test
    public void finishReachesTheCardScreen() {
        Puzzle_C p = open(4);
        // Going to the background and coming back must not break the solving that follows.
        puzzle.pause().stop().restart().resume(); // Home, and back to the puzzle
        while (misplaced(p.objPuzzleJigsaw) > 0) placeOne(p.objPuzzleJigsaw);
        assertTrue(p.mpSpeech1.isPlaying());
        idle(1500); // speech, then it closes
        backToCard();
        assertNotNull(card.get().g.getAnimation()); // the finish effect
        assertFalse(card.get().gv.PuzzleFinish);
        card.pause();
        // The finish count is read only after Card_B pauses, from the c01a preferences.
        assertEquals(1, card.get().getSharedPreferences("c01a", 0).getInt("PuzzleFinishCount", 0));
    }
}
