/*
 * Shows a full-screen translucent dialog with a close button and a grid whose adapter and
 * item-click handler both come from gv.myAppBar, so myAppBar must be set before ShowDialog. Each
 * ShowDialog call builds a new dialog, and CancelDialog needs ShowDialog to have run first.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class MyAppsGridView
{
	public GridView gvMyApps;
	public Dialog mDialog;
	Context mContext;
	private OnItemClickListener onItemClickListener;

	ImageView ibClose;

	GlobalVariable gv;

	public MyAppsGridView( Context c )
	{
		this.mContext = c;
		gv = ( ( GlobalVariable ) mContext.getApplicationContext() );
	}

	public void setOnItemClickListener( OnItemClickListener listener )
	{
		this.onItemClickListener = listener;
	}

	public interface OnItemClickListener
	{
		void onItemClick( int Position );
	}

	/**
	 * mDialog is assigned only by ShowDialog, so calling this first has no dialog to cancel.
	 */
	public void CancelDialog()
	{
		mDialog.cancel();
	}

	public void ShowDialog()
	{
		mDialog = new Dialog( mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		mDialog.setVolumeControlStream( AudioManager.STREAM_MUSIC );
		mDialog.setContentView( R.layout.promote_card_3 );
		mDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

		ibClose = ( ImageView ) mDialog.findViewById( R.id.ibClose );

		// The close button gets the shared click effect before its handler plays the press sound
		// and cancels the dialog.
		MyTools.addClickEffectToImageView( ibClose );

		ibClose.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );
				mDialog.cancel();
			}
		} );

		gvMyApps = ( GridView ) mDialog.findViewById( R.id.gvMyApps );
		// The adapter is built from the current context on every show, so the grid reflects the
		// app list as it is at that moment.
		gvMyApps.setAdapter( gv.myAppBar.GetMyPromoteAppsGridViewAdapter( mContext, false ) );

		// Grid taps go straight to myAppBar's shared AppItemClickListener.
		gvMyApps.setOnItemClickListener( gv.myAppBar.AppItemClickListener );

		mDialog.show();
	}
}
