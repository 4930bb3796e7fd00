/*
 * Shows a full-screen dialog with a grid of TotalBonus identical present images and hands the
 * tapped cell's position to the registered OnItemClickListener. ShowDialog builds a fresh mDialog
 * and GridViewAdapter on each call. CancelDialog cancels that dialog, so ShowDialog must have run
 * before it.
 */
package my.card.lib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class SelectBonus {	
	Context mContext;
	public Dialog mDialog;
	GridView gvBonus;
	private OnItemClickListener onItemClickListener;
	GlobalVariable gv;
	/**
	 * getCount reads this whenever the grid asks for it, so a new value should be set before
	 * ShowDialog; a value of 0 leaves the grid empty.
	 */
	public int TotalBonus = 3;
	
	public interface OnItemClickListener {
		public abstract void onItemClick(int position);
	}
	
	public SelectBonus(Context c) {
		mContext = c;
		gv = ((GlobalVariable)mContext.getApplicationContext());
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}
	
	public void CancelDialog() {
		mDialog.cancel();
	}
	
	@SuppressLint("NewApi")
	public void ShowDialog() {
		    mDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mDialog.setContentView(R.layout.select_bonus);
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			LinearLayout layout = (LinearLayout)mDialog.findViewById(R.id.llSelectBonus);
			gvBonus = (GridView)mDialog.findViewById(R.id.gvBonus);
			gvBonus.setAdapter(new GridViewAdapter(mContext));
			gvBonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {					
					// Taps are ignored when no listener is set. The position is 0-based, so the
					// third present gives 2.
					if (onItemClickListener != null) onItemClickListener.onItemClick(pos);
				}			
			});
			mDialog.show();
	}
	
	
	public class GridViewAdapter extends BaseAdapter {
		Context mContext;
		public GridViewAdapter(Context c) {
			mContext = c;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is built for each cell and convertView is not reused; every cell
			// shows the same picture, so the position plays no part.
			ImageView ivBonus = new ImageView(mContext);
			ivBonus.setImageResource(R.drawable.present);
			ivBonus.setAdjustViewBounds(true);
			ivBonus.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return ivBonus;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public int getCount() {
			return TotalBonus;
		}
		
	}
}
