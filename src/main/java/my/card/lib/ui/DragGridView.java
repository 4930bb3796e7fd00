package my.card.lib.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose items the finger drags onto each other. The dragged item follows the finger
 * above the others at DragItemAlpha; dropping it on another item calls onChange(from, to), and
 * the owner rearranges its data. It goes back to its cell in any case. With myDragType null, or
 * while disabled, it is a plain GridView.
 */
public class DragGridView extends GridView {

    /** What dropping an item on another means. TwoItemExchange: the two items swap places. */
    public enum DragType { TwoItemExchange }

    public DragType myDragType;
    public float DragItemAlpha = 0.5f;

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private OnChanageListener mOnChangeListener;
    private View mDragView;
    /**
     * mDragPosition is INVALID_POSITION whenever no drag is under way, and endDrag puts it back to
     * that.
     */
    private int mDragPosition = INVALID_POSITION;
    private float mDownX, mDownY;
    private float mDragViewAlpha;

    public DragGridView(Context context) {
        super(context);
    }

    public void setOnChangeListener(OnChanageListener listener) {
        mOnChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (myDragType == null || !isEnabled()) return super.onTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragPosition = pointToPosition((int) x, (int) y);
                if (mDragPosition != INVALID_POSITION) {
                    // getChildAt counts only the children on screen, so the adapter position is
                    // offset by the first visible one: position 7 with 4 first visible is child 3.
                    mDragView = getChildAt(mDragPosition - getFirstVisiblePosition());
                    mDownX = x;
                    mDownY = y;
                    // Kept so that endDrag gives back the item's own alpha rather than 1.
                    mDragViewAlpha = mDragView.getAlpha();
                    mDragView.setAlpha(DragItemAlpha);
                    // Lifts the item above its neighbours so it draws over them while dragged.
                    mDragView.setTranslationZ(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    // Offset from the down point, so the item keeps the spot where the finger
                    // grabbed it: down at x 100 and finger at 130 moves it 30 px.
                    mDragView.setTranslationX(x - mDownX);
                    mDragView.setTranslationY(y - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
                int from = mDragPosition;
                // Back in its cell first, or the dragged item would be the one under the finger.
                endDrag();
                int to = pointToPosition((int) x, (int) y);
                // Dropping on its own cell, or outside any item, changes nothing.
                if (from != INVALID_POSITION && to != INVALID_POSITION && to != from
                        && mOnChangeListener != null) {
                    mOnChangeListener.onChange(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Every event is taken and super never sees it, so while dragging the grid neither scrolls
        // nor clicks an item.
        return true;
    }

    private void endDrag() {
        if (mDragView != null) {
            mDragView.setTranslationX(0);
            mDragView.setTranslationY(0);
            mDragView.setTranslationZ(0);
            mDragView.setAlpha(mDragViewAlpha);
        }
        mDragView = null;
        mDragPosition = INVALID_POSITION;
    }
}
