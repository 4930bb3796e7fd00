package my.card.lib.EcoGallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.SpinnerAdapter;

/**
 * Horizontal gallery showing one card at a time; the platform Gallery does the scrolling,
 * flinging and layout, and EcoGallery.LayoutParams is Gallery's own. A selection held back
 * while the finger was down is reported when it lifts, unless a fling carries on from there.
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> {

    /** While true, layout passes leave the children where they are. */
    public boolean isStopOnLayoutEvent = false;

    // Set by Gallery's constructor through setSpacing, so it has no initializer.
    private int mSpacing;
    /**
     * Set by onFling and cleared on each finger down, so it says only whether the current gesture
     * ended in a fling.
     */
    private boolean mFlung;
    /**
     * The slide started by moveNext or movePrevious while it runs, otherwise null.
     */
    private ValueAnimator mSlide;

    private static final int SLIDE_DURATION = 400;

    public EcoGallery(Context context) {
        super(context);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSpacing(int spacing) {
        // Kept because distanceTo needs the gap between items.
        mSpacing = spacing;
        super.setSpacing(spacing);
    }

    /**
     * Runs posted work on the next animation frame. Gallery's fling and settling scroll repost
     * themselves through post() until they end, so this paces them by frames; under a paused
     * test clock, which moves only between frames, they would otherwise never end.
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Without the call to super, size or adapter changes are not laid out until the flag is
        // cleared and another layout pass comes.
        if (isStopOnLayoutEvent) return;
        super.onLayout(changed, l, t, r, b);
    }

    /** Slides to the next item; false when there is none. */
    public boolean moveNext() {
        return slideBy(1);
    }

    /** Slides to the previous item; false when there is none. */
    public boolean movePrevious() {
        return slideBy(-1);
    }

    /**
     * Slides the items until the target's centre meets the gallery's, over SLIDE_DURATION ms.
     * Gallery only slides to items it has laid out, and a full-width card leaves its
     * neighbours out, so each frame scrolls the items (as a finger would) by what is still left
     * over the share of the way that should be left by then. Ends with the target selected and
     * reported.
     */
    private boolean slideBy(int direction) {
        // end() jumps to the final frame and runs the end listener, so the previous target is
        // selected and reported before this step counts from it.
        if (mSlide != null) mSlide.end();
        final int target = getSelectedItemPosition() + direction;
        if (target < 0 || target >= getCount()) return false;
        // With no child there is nothing to measure distances from, so the selection jumps without
        // sliding.
        if (getChildCount() == 0) {
            setSelection(target);
            return true;
        }
        final int start = distanceTo(target);
        mSlide = ValueAnimator.ofFloat(1f, 0f).setDuration(SLIDE_DURATION);
        mSlide.setInterpolator(new DecelerateInterpolator());
        mSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Children can disappear mid-slide, and distanceTo reads the first child.
                if (getChildCount() == 0) return;
                // With start 300 px and animated value 0.25, 75 px should still be left; if the
                // target is now 120 px away, step is 45.
                int left = Math.round(start * (Float) animation.getAnimatedValue());
                int step = distanceTo(target) - left;
                // Moves the items as a drag of step px would, which lets Gallery lay out the
                // neighbours as they come in.
                if (step != 0) onScroll(null, null, step, 0);
            }
        });
        mSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSlide = null;
                // Skipped when Gallery's own selection callback has already reported this
                // position.
                if (getSelectedItemPosition() != mReportedPosition) fireOnSelected();
            }
        });
        mSlide.start();
        return true;
    }

    /** How far right of the gallery's centre the centre of item position lies, laid out or not. */
    private int distanceTo(int position) {
        View first = getChildAt(0);
        // Every item is taken to be as wide as the first child plus spacing. A first child
        // spanning 0..400 with spacing 10 puts the item two positions later at 200 + 2 * 410 =
        // 1020.
        int itemCentre = (first.getLeft() + first.getRight()) / 2
                + (position - getFirstVisiblePosition()) * (first.getWidth() + mSpacing);
        // Centre of the inner area: padding 20 and width 440 give 20 + 200 = 220, so the example
        // above yields 800.
        return itemCentre - (getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mFlung = true;
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared per gesture, so a fling from an earlier gesture doesn't hold back this one's
            // report.
            mFlung = false;
            // cancel() also runs the end listener, so the position the slide had reached is
            // reported.
            if (mSlide != null) mSlide.cancel();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean handled = super.onTouchEvent(event);
        // A fling reports where it stops by itself.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !mFlung && getSelectedItemPosition() != mReportedPosition) {
            fireOnSelected();
        }
        return handled;
    }
}
