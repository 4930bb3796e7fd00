package my.card.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import my.card.lib.R;

/**
 * Panel sitting on one edge (attr position: top, bottom, left or right) with a handle and a
 * content part, both named by id in the handle and content attrs. Tapping the handle slides the
 * content open or shut over animationDuration ms, at an even pace when linearFlying is set.
 * The handle shows openedHandle or closedHandle as its background, and weight, when above 0, is
 * the share of the panel's length the content takes. It starts closed.
 */
public class SlidingPanel extends LinearLayout {

    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    private final int mPosition;
    private final int mDuration;
    private final boolean mLinearFlying;
    private final int mHandleId;
    private final int mContentId;
    private final Drawable mOpenedHandle;
    private final Drawable mClosedHandle;
    private final float mWeight;

    private View mHandle;
    private View mContent;
    private boolean mOpen;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel);
        // Defaults: bottom edge, 750 ms slide, decelerating, weight 0 (content keeps its own
        // size).
        mPosition = a.getInt(R.styleable.SlidingPanel_position, BOTTOM);
        mDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 750);
        mLinearFlying = a.getBoolean(R.styleable.SlidingPanel_linearFlying, false);
        mHandleId = a.getResourceId(R.styleable.SlidingPanel_handle, 0);
        mContentId = a.getResourceId(R.styleable.SlidingPanel_content, 0);
        mOpenedHandle = a.getDrawable(R.styleable.SlidingPanel_openedHandle);
        mClosedHandle = a.getDrawable(R.styleable.SlidingPanel_closedHandle);
        mWeight = a.getFloat(R.styleable.SlidingPanel_weight, 0f);
        // Every attr is read into fields first, because the array is not used after recycle.
        a.recycle();
        // Handle and content keep to the panel's edge; the other axis keeps the layout's gravity.
        if (isVertical()) {
            setOrientation(VERTICAL);
            setVerticalGravity(mPosition == TOP ? Gravity.TOP : Gravity.BOTTOM);
        } else {
            setOrientation(HORIZONTAL);
            setHorizontalGravity(mPosition == LEFT ? Gravity.LEFT : Gravity.RIGHT);
        }
    }

    private boolean isVertical() {
        return mPosition == TOP || mPosition == BOTTOM;
    }

    /**
     * Puts the handle on the inner side of the content, hides the content and makes the handle
     * toggle it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("SlidingPanel needs handle and content ids of its children");
        }
        // Taking the handle out and adding it again moves it: to the end for TOP and LEFT, to the
        // start for BOTTOM and RIGHT, so it sits on the content's inner side.
        removeView(mHandle);
        if (mPosition == TOP || mPosition == LEFT) {
            addView(mHandle);
        } else {
            addView(mHandle, 0);
        }
        // Hidden at first to match mOpen, which starts false.
        mContent.setVisibility(GONE);
        setHandleBackground();
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!mOpen, true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The panel's size is taken from the spec before super measures, so the new size counts in
        // this same pass: weight 0.4 of 1000 px gives the content 400 px.
        if (mWeight > 0) {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            if (isVertical()) {
                lp.height = (int) (MeasureSpec.getSize(heightMeasureSpec) * mWeight);
            } else {
                lp.width = (int) (MeasureSpec.getSize(widthMeasureSpec) * mWeight);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Opens or shuts the content, sliding it when animate is true. A slide still running is
     * turned round from where it is.
     */
    public void setOpen(boolean open, boolean animate) {
        // A call asking for the current state does nothing, so a running slide is not restarted.
        if (open == mOpen) return;
        mOpen = open;
        // A cancelled animator does not run its end action, so a shutting slide that is cut short
        // cannot hide the content after it has been reopened.
        animate().cancel();
        setHandleBackground();
        if (!animate) {
            mContent.setVisibility(open ? VISIBLE : GONE);
            // The offset goes back to 0 both ways, so a later slide starts from rest.
            setSlide(0);
        } else if (!open) {
            // Slides out first, then hides the content and resets the offset, ready for the next
            // opening.
            slideTo(closedOffset(), new Runnable() {
                @Override
                public void run() {
                    mContent.setVisibility(GONE);
                    setSlide(0);
                }
            });
        } else if (mContent.getVisibility() == VISIBLE) {
            // The content still shows only when a shutting slide was cut short; it slides back
            // from where it stopped.
            slideTo(0, null);
        } else {
            // The content's size is known only after the layout that shows it, so the slide
            // starts just before that layout is drawn.
            mContent.setVisibility(VISIBLE);
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Needed only once, for the first frame after the content is shown.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // Skipped if the panel was shut again before this frame; placing it at the
                    // closed offset before drawing keeps the content from flashing fully open.
                    if (mOpen) {
                        setSlide(closedOffset());
                        slideTo(0, null);
                    }
                    return true;
                }
            });
        }
    }

    /** How far the panel moves to hide the content behind its edge. */
    private float closedOffset() {
        switch (mPosition) {
            case TOP:
                // Negative values move the panel up or left: TOP with 200 px of content moves it
                // up 200 px.
                return -mContent.getHeight();
            case BOTTOM:
                return mContent.getHeight();
            case LEFT:
                return -mContent.getWidth();
            default:
                return mContent.getWidth();
        }
    }

    private void setSlide(float offset) {
        if (isVertical()) setTranslationY(offset); else setTranslationX(offset);
    }

    private void slideTo(float offset, Runnable endAction) {
        // Linear keeps an even pace; the decelerating interpolator slows the slide toward its end.
        ViewPropertyAnimator animator = animate()
                .setDuration(mDuration)
                .setInterpolator(mLinearFlying ? new LinearInterpolator() : new DecelerateInterpolator())
                .withEndAction(endAction);
        if (isVertical()) animator.translationY(offset); else animator.translationX(offset);
    }

    private void setHandleBackground() {
        Drawable d = mOpen ? mOpenedHandle : mClosedHandle;
        // Without a drawable for this state the handle keeps the background it has.
        if (d != null) mHandle.setBackground(d);
    }
}
