/*
 * Shows a full-screen promotion dialog whose list of app icons comes ready-made from
 * gv.myAppBar.GetPromoteView2(). GridViewAdapter lays the icons of gv.myAppBar's three lists end
 * to end as one run of positions. ShowDialog builds a new mDialog each time it runs, and both
 * CancelDialog and the close button cancel that dialog, so ShowDialog has to run before
 * CancelDialog.
 */
package my.card.lib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.SoundManager;
import my.card.lib.myappbar.LoaderAppIcon;
import my.card.lib.myappbar.LoaderImageView;
import my.card.lib.ui.SquareFrameLayout;

public class MyAppsList {	
	Context mContext;
	public Dialog mDialog;	
	private OnItemClickListener onItemClickListener;
	GlobalVariable gv;
	ImageView ibClose;
	
	public interface OnItemClickListener {
		public abstract void onItemClick(int position);
	}
	
	public MyAppsList(Context c) {
		mContext = c;
		// The application object is cast to GlobalVariable, so the app's Application class must be
		// of that type or this throws ClassCastException.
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
			// While the dialog has focus, the volume keys adjust the music stream; with the dim
			// flag cleared, the screen behind is not darkened.
			mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mDialog.setContentView(R.layout.promote_card);
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			LinearLayout llPromote = (LinearLayout)mDialog.findViewById(R.id.llPromoteCard);
			ListView lv = gv.myAppBar.GetPromoteView2();
			if (lv != null)
			{
				// Index 1 places the list after the layout's first child, and the params set next
				// make the list fill llPromote.
				llPromote.addView(lv,1);
				lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			
			ibClose = (ImageView)mDialog.findViewById(R.id.ibClose);
	    	ibClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					mDialog.cancel();
				}
			});
			mDialog.show();
	}
	
	public class GridViewAdapter extends BaseAdapter {
		Context mContext;
		public GridViewAdapter(Context c) {
			mContext = c;
		}		
		
		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public int getCount() {
			// The count is the sum of the three lists' sizes, in the same order getView reads
			// them.
			return gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()+gv.myAppBar.alObjs_Exist.size();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null)
			{
				convertView = View.inflate(mContext, R.layout.promote_item, null);
			}
			try
			{
				SquareFrameLayout sflItem = (SquareFrameLayout)convertView.findViewById(R.id.sflItem);
				// Clearing first keeps a recycled row from still showing the icon of its previous
				// position.
				sflItem.removeAllViews();
				FrameLayout flIcon = null;
				// Positions run through alObjs_NotExist_New first, then alObjs_NotExist, then
				// alObjs_Exist. With sizes 2, 3 and 4, pos 4 maps to alObjs_NotExist index 2 and
				// pos 6 maps to alObjs_Exist index 1.
				if (gv.myAppBar.alObjs_NotExist_New != null && pos < gv.myAppBar.alObjs_NotExist_New.size())
				{
					flIcon = gv.myAppBar.alObjs_NotExist_New.get(pos);
				}
				else if (gv.myAppBar.alObjs_NotExist != null && pos < gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size())
				{
					flIcon = gv.myAppBar.alObjs_NotExist.get(pos-gv.myAppBar.alObjs_NotExist_New.size());
				}
				else if (gv.myAppBar.alObjs_Exist != null && pos < gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()+gv.myAppBar.alObjs_Exist.size())
				{
					flIcon = gv.myAppBar.alObjs_Exist.get(pos-gv.myAppBar.alObjs_NotExist_New.size()-gv.myAppBar.alObjs_NotExist.size());
				}
				if (flIcon != null)
				{
					// Only the first child of the stored frame is examined. An installed-app icon
					// is cloned without its border, and a downloaded image is skipped while it has
					// no bitmap yet.
					if (flIcon.getChildAt(0) instanceof LoaderAppIcon)
					{
						LoaderAppIcon AppIconExist = (LoaderAppIcon)flIcon.getChildAt(0);
						FrameLayout flIconExist = AppIconExist.CloneView(true);
						sflItem.addView(flIconExist);
					}
					else if (flIcon.getChildAt(0) instanceof LoaderImageView)
					{
						LoaderImageView AppIconNotExist = (LoaderImageView)flIcon.getChildAt(0);
						FrameLayout flIconNotExist = AppIconNotExist.CloneView();
						if (flIconNotExist != null)
							sflItem.addView(flIconNotExist);
					}
				}
			}
			catch (Exception ex)
			{
				// A failure is only logged, and the row is returned with whatever sflItem held at
				// that point, which may be nothing.
				ex.printStackTrace();
			}
			return convertView;
		}
		
	}
}
