/*
 * Frame layout that never intercepts touch events, so every touch reaches its children; its public
 * isTouching flag is never set or read by the class itself.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class Puzzle_Layout extends FrameLayout {
	public boolean isTouching=false;

	public Puzzle_Layout(Context context) {
		super(context);
	}
	
	public Puzzle_Layout(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // never intercept; touches always go to the child views
        return false;
    }

}
