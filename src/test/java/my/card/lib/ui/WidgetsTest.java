package my.card.lib.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import my.card.lib.AppTestBase;
import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;

/**
 * MyGallery2 on EcoGallery, the gallery of the card screen and the flip puzzle: a selection
 * reaches its listener, held back while a finger is down and reported when the finger lifts.
 * Also the word views' XML constructors, with no attributes given.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppTestBase {
    @Test
    public void gallerySelectionReachesTheListenerOnceTheFingerLifts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyGallery2 g = new MyGallery2(a);
        g.setCallbackDuringFling(false); // as the card screen and the flip puzzle set it
        g.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d"}));
        final List<Integer> heard = new ArrayList<>();
        g.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            public void onItemSelected(EcoGalleryAdapterView<?> p, View v, int pos, long id) { heard.add(pos); }
            public void onNothingSelected(EcoGalleryAdapterView<?> p) {}
        });
        a.setContentView(g);
        // Once laid out, the gallery reports its initial selection of 0.
        idleFrames(100);
        g.setSelection(1);
        idleFrames(100);
        assertEquals(Arrays.asList(0, 1), heard);

        // A finger drags the next item in and rests: it is selected, but heard of when the finger lifts.
        long t = SystemClock.uptimeMillis();
        // Here x is where the ten moves end: 10 steps of w / 15, or two thirds of the width. For
        // example, with w = 480 the finger goes from 470 to 150.
        int w = g.getWidth(), y = g.getHeight() / 2, x = w - 10 - 10 * w / 15;
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, w - 10 - i * w / 15, y, 0));
        }
        // Frames run while the finger is still down. The selection moves, but it isn't reported
        // yet.
        idleFrames(1000);
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        assertEquals(2, g.getSelectedItemPosition());
        // The change to item 2 is still held back.
        assertEquals(Arrays.asList(0, 1), heard);
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // Lifting the finger reports the held selection.
        assertEquals(Arrays.asList(0, 1, 2), heard);

        // A touch that a parent takes over ends with a cancel: later selections are heard again.
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_DOWN, x, y, 0));
        // The cancel has to clear the held state. Otherwise the selection of item 3 would also
        // wait for a lift that never comes.
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 2050, MotionEvent.ACTION_CANCEL, x, y, 0));
        g.setSelection(3);
        idleFrames(100);
        assertEquals(Arrays.asList(0, 1, 2, 3), heard);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void wordViewsFromXmlShowNothingUntilGivenThenWhiteAtTheirPixelSizes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CNText cn = new CNText(a, Robolectric.buildAttributeSet().build());
        // Without attributes the view builds no children until SetTextData is called.
        assertEquals(0, cn.getChildCount());
        cn.SetTextData("猫", "māo");
        assertEquals(a.getResources().getDimension(R.dimen.Name_CN_Size), ((TextView) cn.findViewById(R.id.tvCNWord)).getTextSize(), 0.5f);

        TWText tw = new TWText(a, Robolectric.buildAttributeSet().build());
        tw.SetTextData("貓", "ㄇㄠ");
        TextView word = tw.findViewById(R.id.tvTWWord);
        assertEquals(Color.WHITE, word.getCurrentTextColor());
        assertEquals(a.getResources().getDimension(R.dimen.Name_TW_Size_A), word.getTextSize(), 0.5f);
    }
}
