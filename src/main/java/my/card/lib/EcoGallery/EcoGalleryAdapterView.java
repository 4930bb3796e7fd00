package my.card.lib.EcoGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Selection side of EcoGallery, on top of the platform Gallery. The platform's selection callback
 * only calls fireOnSelected(), which subclasses may override to hold a report back; the listener
 * then hears about a position once, and only when it differs from the one it heard last.
 */
public abstract class EcoGalleryAdapterView<T extends SpinnerAdapter> extends Gallery {

    /**
     * Same calls as AdapterView.OnItemSelectedListener, with this view as the parent.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int pos, long id);
        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    /**
     * Null until set; fireOnSelected then reports nothing and records nothing.
     */
    private OnItemSelectedListener mOnItemSelectedListener;

    /** The position last passed to the listener; INVALID_POSITION for "nothing". */
    int mReportedPosition = INVALID_POSITION;

    public EcoGalleryAdapterView(Context context) {
        super(context);
    }

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoGalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
        // Every platform callback goes through fireOnSelected, so a subclass override sees all
        // reports.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Repeat callbacks for the position already heard are dropped.
                if (pos != mReportedPosition) fireOnSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // "Nothing selected" reaches the listener once, until something is selected again.
                if (mReportedPosition != INVALID_POSITION) fireOnSelected();
            }
        });
    }

    /**
     * Tells the listener which position is selected now, or that nothing is.
     */
    public void fireOnSelected() {
        if (mOnItemSelectedListener == null) return;
        int pos = getSelectedItemPosition();
        // Recorded before calling out, so a selection made inside the listener is compared with
        // this one and still reported.
        mReportedPosition = pos;
        if (pos >= 0) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), pos, getSelectedItemId());
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }
}
