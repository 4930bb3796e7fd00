package my.card.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import my.card.lib.R;

/**
 * TextView that, once size-to-fit is on, shrinks its text until it fits its width on one line.
 * The size given through setTextSize (or the layout) is the largest it uses, minTextSize the
 * smallest, and precision how close in px the search gets.
 */
public class AutofitTextView extends TextView {

    // TextView's constructor calls setText before these are set; mSizeToFit is still false then.
    private boolean mSizeToFit;
    /**
     * In px, like the other two sizes.
     */
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mPrecision;
    private TextPaint mPaint;

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A separate paint, so measuring never changes the size the view draws with.
        mPaint = new TextPaint();
        // Text size from the layout, in px.
        mMaxTextSize = getTextSize();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView);
        mMinTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
        mPrecision = a.getFloat(R.styleable.AutofitTextView_precision, 0.5f);
        // A precision of 0 or less would keep the halving from ever ending.
        if (mPrecision <= 0) mPrecision = 0.5f;
        boolean sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
        a.recycle();
        if (sizeToFit) setSizeToFit();
    }

    /**
     * Turns size-to-fit on and fits the current text.
     */
    public void setSizeToFit() {
        mSizeToFit = true;
        refitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Stored before super, so the refit that follows uses the new size as its ceiling.
        mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width matters to the fit.
        if (w != oldw) refitText();
    }

    /**
     * Largest size up to mMaxTextSize at which the text is no wider than the view's inner
     * width, found by halving the range until it is narrower than mPrecision. Does nothing
     * before the view has a width.
     */
    private void refitText() {
        if (!mSizeToFit) return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return;
        String text = getText().toString();
        // Copies typeface, style and other settings of the drawing paint, so the measurements
        // match what is drawn.
        mPaint.set(getPaint());
        float hi = mMaxTextSize;
        // A minimum above the maximum is lowered to the maximum.
        float lo = Math.min(mMinTextSize, hi);
        float size = hi;
        mPaint.setTextSize(hi);
        // Text that fits at the maximum keeps it with no search.
        if (mPaint.measureText(text) > width) {
            while (hi - lo > mPrecision) {
                float mid = (lo + hi) / 2;
                mPaint.setTextSize(mid);
                // Max 40, min 8 and a text that fits up to 25 px: 24 fits, 32, 28 and 26 are too
                // wide, 25 fits, 25.5 is too wide, and the search stops at 25.
                if (mPaint.measureText(text) > width) hi = mid; else lo = mid;
            }
            // lo is always a size that fits or the minimum; text too wide even at the minimum
            // stays at the minimum and overflows.
            size = lo;
        }
        // Calls the parent's method so mMaxTextSize keeps the requested size, and skips an
        // unchanged size to avoid another relayout.
        if (size != getTextSize()) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
