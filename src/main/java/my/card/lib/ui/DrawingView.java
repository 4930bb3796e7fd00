package my.card.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import my.card.lib.R;

/**
 * Transparent layer over the card that the finger draws on while the view is enabled. While
 * disabled, touches go through to the views beneath and the drawing stays until Clear(). The
 * pen is R.integer.DrawingViewPenWidth dp wide.
 */
public class DrawingView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX, mLastY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The resource integer is in dp and is turned into pixels for this screen: 5 dp at density
        // 2 is 10 px.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.DrawingViewPenWidth), getResources().getDisplayMetrics()));
    }

    /**
     * Wipes everything drawn so far.
     */
    public void Clear() {
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False leaves the touch to the views beneath.
        if (!isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tap alone leaves a dot: the round cap of a zero-length line.
                mPath.moveTo(x, y);
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the midpoints of the touch points, so the stroke has no corners.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the last touch point, which the midpoint curves stop short
                // of.
                mPath.lineTo(x, y);
                break;
            default:
                // Other actions, such as a second finger, neither move the last point nor redraw.
                return true;
        }
        // The next move curves on from this point.
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
