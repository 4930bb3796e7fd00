/*
 * Draws one string in bold, anti-aliased white, centered in the canvas clip area, at a text size
 * given in pixels. The constructor sets up both paints and measures the text once; draw only
 * positions it. setAlpha and setColorFilter apply to both paints.
 */
package my.card.lib.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private static final int TEXT_PADDING = 3; //文字間距
    private static final int ROUNDED_RECT_RADIUS = 5; //圓角弧度

    private final Paint bgPaint;
    private final Paint textPaint;
    private final RectF bgBounds; //框的大小
    private final Rect textBounds; //文字大小
    private final String text;
    private final int textHeight;

    /**
     * backgroundColor goes to Color.parseColor, which throws IllegalArgumentException for a string
     * it cannot parse. itextHeight is used directly as the paint's text size.
     */
    public TextDrawable(String text, String backgroundColor, int itextHeight) {
        this.text = text;
        this.textHeight = itextHeight;
        this.textPaint = new Paint();
        this.textBounds = new Rect();

        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setSubpixelText(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(this.textHeight);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);

        // all bg
        this.bgPaint = new Paint();
        this.bgPaint.setAntiAlias(true);
        this.bgPaint.setColor(Color.parseColor(backgroundColor));

        //計算 bg 座標
        float textHeight = this.textHeight + TEXT_PADDING * 2;
        float textWidth = this.textPaint.measureText(this.text) + TEXT_PADDING * 2;
        // Builds a background rectangle centered on the origin: a text height of 30 gives a height
        // of 36, spanning -18 to 18.
        this.bgBounds = new RectF((textWidth / -2), (textHeight / -2), (textWidth / 2), (textHeight / 2));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = canvas.getClipBounds();
        int h = r.height();
        int w = r.width();

        // CENTER alignment centers the text horizontally, and the baseline sits a third of the
        // text height below the middle. With a 100 by 60 clip and a height of 30, the text is
        // drawn at x 50, y 40. Integer division truncates both values.
        canvas.drawText(this.text, w / 2, h / 2 + (this.textHeight / 3), this.textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bgPaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
