/*
 * Opens Card_B as a user does, through Main_A's page bar, Start button and normal-mode dialog or
 * through its Auto run button, then acts on it and reads the selected card view of its gallery g.
 * Native graphics mode is on, so shows can compare real decoded pixels with the card's bitmap and
 * drawn can read back pen strokes. Timed behaviour such as speech, button icons and the card
 * menu's opening show is driven by AppTestBase's idleFrames. Locale qualifiers pick the second
 * language, so separate tests cover Japanese, traditional and simplified Chinese.
 */
package zenvinix.kids.edu.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import my.card.lib.AppTestBase;

/**
 * Card screen (Card_B) as the main screen's Start button opens it in normal mode, and as its
 * Auto run button opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreenTest extends AppTestBase {
    /**
     * Kept as fields, so cardIndexIsSavedWhenLeaving can resume Main_A after leaving Card_B.
     */
    ActivityController<Main_A> main;
    ActivityController<Card_B> card;

    /** Main_A -> page -> Start -> Normal mode -> Card_B, with the main screen paused behind it. */
    Card_B openCard(int page) {
        main = Robolectric.buildActivity(Main_A.class).setup();
        main.get().sbPages.setProgress(page);
        main.get().btnMain.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llNormalMode).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        card = Robolectric.buildActivity(Card_B.class, it).setup();
        Card_B a = card.get();
        idleFrames(3000); // the card menu's opening show
        return a;
    }

    static View view(Card_B a, int id) {
        // Looks only in the gallery's selected view, so it returns null when that view lacks the
        // id, as the pinyin test expects.
        return a.g.getSelectedView().findViewById(id);
    }

    static String text(Card_B a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static int res(ImageView v) {
        // The resource id the drawable was created from, as Robolectric records it; icon states
        // are checked this way.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Whether the selected card shows the given picture of assets/c01a/images/cards_a/. */
    static boolean shows(Card_B a, String png) throws IOException {
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(a, R.id.ivCard)).getDrawable()).getBitmap();
        // Bitmap.sameAs compares size, config and pixels, so the shown card must match the asset
        // decoded afresh.
        return shown.sameAs(BitmapFactory.decodeStream(a.getAssets().open("c01a/images/cards_a/" + png)));
    }

    @Test
    public void showsSelectedCard() throws IOException {
        Card_B a = openCard(2);
        // Page 2 is zero-based, so it opens the third of ten cards.
        assertEquals("3 / 10", text(a, R.id.tvCardNo));
        assertEquals("drum", text(a, R.id.tvEng));
        assertTrue(shows(a, "drum.png"));
    }

    @Test
    public void nextAndPreviousWrapAndSwipeMoves() {
        Card_B a = openCard(0);
        // Previous from the first card wraps to the last, and next from there wraps back.
        a.ibtnPrev.performClick();
        idleFrames(1000);
        assertEquals("10 / 10", text(a, R.id.tvCardNo));
        a.ibtnNext.performClick();
        idleFrames(1000);
        assertEquals("1 / 10", text(a, R.id.tvCardNo));
        a.ibtnNext.performClick();
        idleFrames(1000);
        assertEquals("dog", text(a, R.id.tvEng));
        a.ibtnPrev.performClick();
        idleFrames(1000);
        assertEquals("cat", text(a, R.id.tvEng));

        // A finger drags the card two thirds of the way to the left and lets go: the next card.
        long t = SystemClock.uptimeMillis();
        // Each move steps w / 15 to the left, ten times, so the finger travels two thirds of the
        // width; with w = 900 it runs from 890 to 290.
        int w = a.g.getWidth(), y = a.g.getHeight() / 2;
        a.g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            a.g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, w - 10 - i * w / 15, y, 0));
        }
        a.g.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, w - 10 - 10 * w / 15, y, 0));
        idleFrames(2000);
        assertEquals("2 / 10", text(a, R.id.tvCardNo));
    }

    @Test
    public void englishSpeechPlaysWithStopIcon() {
        Card_B a = openCard(0);
        a.ibtnSpeechEng.performClick();
        assertTrue(a.mpSpeech1.isPlaying());
        // The first speech path is made from the card set folder, the speech_en folder and the
        // card's word.
        assertEquals("c01a/speech_en/cat.mp3", a.GetFirstSpeechFileName());
        assertEquals(R.drawable.stop_b, res(a.ibtnSpeechEng));
        // After 500 ms the clip has stopped and the icon is back to its idle picture.
        idleFrames(500);
        assertFalse(a.mpSpeech1.isPlaying());
        assertEquals(R.drawable.speech_b, res(a.ibtnSpeechEng));
        // In the default locale the second speech button stays gone.
        assertEquals(View.GONE, a.ibtnSpeechSec.getVisibility());
    }

    @Test
    @Config(qualifiers = "ja")
    public void secondLanguageShowsWordAndPlaysSpeech() {
        Card_B a = openCard(0);
        assertEquals("ねこ", text(a, R.id.tvSecName));
        a.ibtnSpeechSec.performClick();
        assertTrue(a.mpSpeech2.isPlaying());
        assertEquals("c01a/speech_ja/cat.mp3", a.GetSecondSpeechFileName());
        assertEquals(R.drawable.stop_o, res(a.ibtnSpeechSec));
        idleFrames(500);
        assertEquals(R.drawable.speech_o, res(a.ibtnSpeechSec));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void zhuyinOrPinyinAsTheCardMenuChooses() {
        Card_B a = openCard(0);
        assertEquals("ㄇㄠ", text(a, R.id.tvPhWord));
        assertEquals("貓", text(a, R.id.tvTWWord));
        a.myCardMenu.rdPinYin.performClick();
        idleFrames(100);
        assertEquals("māo", text(a, R.id.tvPinYin));
        // With pinyin chosen, the selected card view no longer contains a zhuyin view at all,
        // rather than hiding it.
        assertEquals(null, view(a, R.id.tvPhWord));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void pinyinShowsUntilTheCardMenuTurnsItOff() {
        Card_B a = openCard(4);
        assertEquals("píng", text(a, R.id.tvPinYin));
        assertEquals("苹", text(a, R.id.tvCNWord));
        a.myCardMenu.rdOff.performClick();
        idleFrames(100);
        // Turning pinyin off hides the view instead of removing it.
        assertEquals(View.GONE, view(a, R.id.tvPinYin).getVisibility());
    }

    @Test
    public void funButtonPlaysItsClipAndShowsItsBPictures() throws IOException {
        Card_B a = openCard(0); // cat: Y, voice
        ImageButton fun = (ImageButton) view(a, R.id.ibFun1);
        assertEquals(R.drawable.voice_a, res(fun));
        fun.performClick();
        assertTrue(a.mpVoice.isPlaying());
        assertEquals(R.drawable.voice_b, res(fun));
        idleFrames(500);
        assertEquals(R.drawable.voice_a, res((ImageView) view(a, R.id.ibFun1)));

        a.g.setSelection(2); // drum: T, hammer
        idleFrames(500);
        ((ImageButton) view(a, R.id.ibFun1)).performClick();
        assertTrue(a.mpVoice.isPlaying());
        idleFrames(100);
        // During the clip the button and the card both show their B pictures, and both return 400
        // ms later.
        assertEquals(R.drawable.hammer_b, res((ImageView) view(a, R.id.ibFun1)));
        assertTrue(shows(a, "drum_b.png"));
        idleFrames(400);
        assertEquals(R.drawable.hammer_a, res((ImageView) view(a, R.id.ibFun1)));
        assertTrue(shows(a, "drum.png"));

        a.g.setSelection(3); // bird: F, fly
        idleFrames(500);
        ((ImageButton) view(a, R.id.ibFun1)).performClick();
        assertEquals(R.drawable.fly_b, res((ImageView) view(a, R.id.ibFun1)));
    }

    @Test
    public void penDrawsOnTheCardAndClears() {
        Card_B a = openCard(0);
        assertEquals(View.VISIBLE, a.ibFun2.getVisibility());
        a.ibFun2.performClick();
        assertEquals(R.drawable.pen_on, res(a.ibFun2));
        long t = SystemClock.uptimeMillis();
        a.myDrawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        a.myDrawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        a.myDrawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
        // The stroke from x 50 to 200 at y 100 passes (100, 100), so that pixel must no longer be
        // transparent.
        assertNotEquals(0, drawn(a.myDrawView, 100, 100));
        a.ibFun2.performClick();
        assertEquals(R.drawable.pen_off, res(a.ibFun2));
        assertFalse(a.myDrawView.isEnabled());
        // Turning the pen off disables the view and clears the stroke, leaving a transparent
        // pixel.
        assertEquals(0, drawn(a.myDrawView, 100, 100));
    }

    static int drawn(View v, int x, int y) {
        // Renders the view into a fresh ARGB bitmap and returns one pixel; 0 is fully transparent
        // black, where nothing was drawn.
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm.getPixel(x, y);
    }

    @Test
    public void cardMenuOpensAndHomeGoesBack() {
        Card_B a = openCard(0);
        View content = a.myCardMenu.findViewById(R.id.spCardMenu);
        assertEquals(View.GONE, content.getVisibility());
        a.myCardMenu.findViewById(R.id.spHandle).performClick();
        // The menu opens with a show, so its content is checked after 1000 ms.
        idleFrames(1000);
        assertEquals(View.VISIBLE, content.getVisibility());
        a.myCardMenu.ibtnGoHome.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cardIndexIsSavedWhenLeaving() {
        Card_B a = openCard(0);
        a.ibtnNext.performClick();
        idleFrames(1000);
        a.onBackPressed();
        card.pause();
        // Leaving the card screen must put the audio mode back to normal.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getMode());
        main.resume();
        // The seek bar is zero-based, so progress 1 matches the "2 / 10" label for the second
        // card.
        assertEquals(1, main.get().sbPages.getProgress());
        assertEquals("2 / 10", main.get().tvPageInfo.getText().toString());
    }

    @Test
    @Config(qualifiers = "ja")
    public void autoRunPlaysCardAfterCardAndPauses() {
        main = Robolectric.buildActivity(Main_A.class).setup();
        main.get().findViewById(R.id.btnAutoRun).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        Card_B a = Robolectric.buildActivity(Card_B.class, it).setup().get();
        assertEquals(R.drawable.pause, res(a.ibtnAutoRun));
        // Auto run plays speech 1 at 1.2 s, speech 2 by 2.6 s and the card's voice by 3.4 s, and
        // shows the next card by 6.9 s after opening.
        idleFrames(1200);
        assertTrue(a.mpSpeech1.isPlaying());
        idleFrames(1400);
        assertTrue(a.mpSpeech2.isPlaying());
        idleFrames(800);
        assertTrue(a.mpVoice.isPlaying()); // cat's voice
        idleFrames(3500);
        assertEquals("2 / 10", text(a, R.id.tvCardNo));

        a.ibtnAutoRun.performClick();
        assertEquals(R.drawable.play, res(a.ibtnAutoRun));
        // While paused, no card moves on for ten seconds and the first speech is stopped.
        idleFrames(10000);
        assertEquals("2 / 10", text(a, R.id.tvCardNo));
        assertFalse(a.mpSpeech1.isPlaying());
        a.ibtnAutoRun.performClick();
        assertEquals(R.drawable.pause, res(a.ibtnAutoRun));
        idleFrames(1200);
        assertTrue(a.mpSpeech1.isPlaying());
    }
}
