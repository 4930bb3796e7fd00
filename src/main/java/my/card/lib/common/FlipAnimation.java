/*
 * Plays a two-stage card flip between two views. The first view runs a to-middle animation; when
 * it ends, the views swap visibility and the second view runs a from-middle animation. Optional
 * listeners report the start and end of each stage. The constructor loads both animations and
 * wires their listeners, so flipCard can be called right away, and each call starts the sequence
 * after a short delay.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import my.card.lib.R;

public class FlipAnimation {
    private Animation animation1;
    private Animation animation2;
    private View fromView;
    private View toView;
    private Context mContext;

    private OnAnimationListener onMyAnimation1Listener;
    private OnAnimationListener onMyAnimation2Listener;

    public FlipAnimation(Context c, View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        mContext = c;

        Init();
        ProcEvent();
    }


    void Init() {
        animation1 = AnimationUtils.loadAnimation(mContext, R.anim.to_middle);
        animation2 = AnimationUtils.loadAnimation(mContext, R.anim.from_middle);

        // Fill before and after hold each view at the animation's first or last frame, so it does
        // not jump back to its resting pose between stages.
        animation1.setFillEnabled(true);
        animation2.setFillEnabled(true);
        animation1.setFillBefore(true);
        animation1.setFillAfter(true);
        animation2.setFillBefore(true);
        animation2.setFillAfter(true);
    }


    void ProcEvent() {
        Animation.AnimationListener onAnimation1Listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                if (onMyAnimation1Listener != null)
                    onMyAnimation1Listener.onAnimationStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The swap happens only here, at the end of stage one, so the second view never
                // shows while the first is still turning.
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);

                if (onMyAnimation1Listener != null)
                    onMyAnimation1Listener.onAnimationEnd();

                // Clearing any earlier animation before starting lets a repeated flip run stage
                // two from its beginning.
                toView.clearAnimation();
                toView.setAnimation(animation2);
                toView.startAnimation(animation2);

            }
        };

        Animation.AnimationListener onAnimation2Listener = new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

                if (onMyAnimation2Listener != null)
                    onMyAnimation2Listener.onAnimationStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The end of stage two ends the flip; visibility is not changed here.
            @Override
            public void onAnimationEnd(Animation animation) {

                if (onMyAnimation2Listener != null)
                    onMyAnimation2Listener.onAnimationEnd();
            }
        };

        animation1.setAnimationListener(onAnimation1Listener);
        animation2.setAnimationListener(onAnimation2Listener);
    }

    public void setOnAnimation1Listener(OnAnimationListener onMyAnimation1Listener) {
        this.onMyAnimation1Listener = onMyAnimation1Listener;
    }

    public void setOnAnimation2Listener(OnAnimationListener onMyAnimation2Listener) {
        this.onMyAnimation2Listener = onMyAnimation2Listener;
    }


    public void flipCard() {

        // new Handler() binds to the calling thread's looper, so flipCard needs a looper thread,
        // normally the UI thread; the first stage starts 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing first lets a repeat call restart stage one from its first frame.
                fromView.clearAnimation();
                fromView.setAnimation(animation1);
                fromView.startAnimation(animation1);

            }
        }, 100);
    }

    public interface OnAnimationListener {
        public abstract void onAnimationStart();

        public abstract void onAnimationEnd();
    }
}
