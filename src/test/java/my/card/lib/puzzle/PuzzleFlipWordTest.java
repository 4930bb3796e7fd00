/*
 * Builds a Puzzle_Flip in mode 5 on a bare Activity, starts it with the cards_data_c01a card
 * strings and checks its word gallery (JGalleryWord) from outside: that it moves on by itself and
 * reports ready, that the selected word belongs to a card, and that tapping the speaker plays it.
 */
package my.card.lib.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.card.lib.AppTestBase;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.ui.MyGallery2;

/**
 * Puzzle_Flip mode 5 (the four pieces and the word gallery), set up as the puzzle screen sets up
 * its flip puzzle.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleFlipWordTest extends AppTestBase {
    @Test
    public void wordGalleryShowsAndSpeaksItsWord() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVariable gv = (GlobalVariable) a.getApplication();
        String[] cards = a.getResources().getStringArray(zenvinix.kids.edu.pro.R.array.cards_data_c01a);
        Puzzle_Flip pf = new Puzzle_Flip(a, Robolectric.buildAttributeSet().build());
        pf.PuzzleMode = 5;
        pf.FirstSpeechFilePath = a.getString(R.string.SpeechFilePath_en);
        // A one-element array, so the anonymous listener can set the flag the test reads.
        final boolean[] ready = {false};
        pf.setOnPuzzleListener(new Puzzle_Flip.OnPuzzleListener() {
            public void onSuccess(int CardNo) {}
            public void onReady() { ready[0] = true; }
        });
        a.setContentView(pf);
        pf.Start(cards, 2, "a");
        MyGallery2 words = pf.findViewById(R.id.JGalleryWord);
        idleFrames(100);
        // The selection after 100 ms is kept so the one 2000 ms later can be compared with it.
        int first = words.getSelectedItemPosition();
        idleFrames(2000);
        assertTrue(ready[0]);
        assertNotEquals(first, words.getSelectedItemPosition());

        View sel = words.getSelectedView();
        TextView word = sel.findViewById(R.id.tvPuzzleWordEng);
        // Each card string begins with its English word followed by '|', so the shown word must
        // open one of them.
        assertTrue(Arrays.stream(cards).anyMatch(c -> c.startsWith(word.getText() + "|")));
        assertEquals(word.getText().toString(), sel.findViewById(R.id.ivSpeaker).getTag());
        // The second sound pool is made on the first speaker tap, not before it.
        assertNull(gv.mSoundManager.mSoundPool2);
        sel.findViewById(R.id.ivSpeaker).performClick();
        assertNotNull(gv.mSoundManager.mSoundPool2);
        assertNotNull(sel.findViewById(R.id.ivSpeaker).getAnimation());
    }
}
