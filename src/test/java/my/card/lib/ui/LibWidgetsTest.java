/*
 * Checks two widgets on their own. TextDrawable is drawn onto a canvas that records drawText calls
 * instead of painting. MyGallery is filled from a four-item ArrayAdapter and watched through its
 * selection listener, first for a set selection and then while AutoFlip runs.
 */
package my.card.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.card.lib.AppTestBase;

/**
 * TextDrawable and MyGallery, which no screen of this app uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LibWidgetsTest extends AppTestBase {
    @Test
    public void textDrawableDrawsItsTextInTheMiddle() {
        final List<Object[]> drawn = new ArrayList<>();
        // Recording each call's text, x, y and paint colour lets the test check placement without
        // reading pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new Object[]{text, x, y, paint.getColor()});
            }
        };
        new TextDrawable("12", "#336699", 30).draw(canvas);
        assertEquals(1, drawn.size());
        assertEquals("12", drawn.get(0)[0]);
        // 60 is half the 120-pixel canvas width, so the text is centred across.
        assertEquals(60f, drawn.get(0)[1]);
        assertEquals(40f, drawn.get(0)[2]);
        assertEquals(Color.WHITE, drawn.get(0)[3]);
    }

    @Test
    public void myGalleryReportsItsSelection() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyGallery g = new MyGallery(a);
        g.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d"}));
        final List<Integer> selected = new ArrayList<>();
        g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { selected.add(pos); }
            public void onNothingSelected(AdapterView<?> p) {}
        });
        // The selection is set before the gallery is attached; the listener must still hear 2 once
        // the looper runs.
        g.setSelection(2);
        a.setContentView(g);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, (int) selected.get(selected.size() - 1));
        g.AutoFlip(true, 3000);
        idleFrames(2000);
        // After AutoFlip has run for 2000 ms, the latest reported position must be below 2.
        assertTrue(selected.get(selected.size() - 1) < 2);
    }
}
