/*
 * Shows a full-screen translucent dialog with a grid of cards, where each cell gets a background
 * chosen by the card's state and an image loaded from assets. ShowDialog builds a new dialog and a
 * GridViewAdapter on each call. The adapter's constructor loads aryCardData from a string-array
 * resource if no caller has set it. Tapping a cell passes its position to the registered
 * OnItemClickListener, and tapping the root layout cancels the dialog.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

public class CardsList
{
	/**
	 * Each row holds card fields separated by "|", and the first field names the image file. If
	 * this is still null when the adapter is built, the adapter loads it from resources, so a
	 * caller must set it before ShowDialog for its own data to be used.
	 */
	public String[] aryCardData;
	
	public GridView gvCards;
	public Dialog mDialog;
	Context mContext;
	/**
	 * May be null, in which case grid taps are ignored.
	 */
	private OnItemClickListener onItemClickListener;

	GlobalVariable gv;

	public CardsList( Context c )
	{
		this.mContext = c;
		gv = ((GlobalVariable) mContext.getApplicationContext());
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
	 * mDialog is only assigned by ShowDialog, so ShowDialog must run before this method.
	 */
	public void CancelDialog()
	{
		mDialog.cancel();
	}

	public void ShowDialog()
	{
		// Each call makes a new Dialog and overwrites mDialog, so CancelDialog reaches only the
		// most recently shown one.
		mDialog = new Dialog( mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		mDialog.setVolumeControlStream( AudioManager.STREAM_MUSIC );
		mDialog.setContentView( R.layout.act_coll );
		// Clearing the dim flag lets the screen behind show through the translucent theme
		// undimmed.
		mDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

		LinearLayout llMain = (LinearLayout) mDialog.findViewById( R.id.llMainMenu );
		gvCards = (GridView) mDialog.findViewById( R.id.gvCards );
		// The adapter's constructor is where aryCardData is filled when it is null.
		gvCards.setAdapter( new GridViewAdapter( mContext ) );

		gvCards.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int pos, long id )
			{
				if( onItemClickListener != null )
					onItemClickListener.onItemClick( pos );
			}
		} );

		llMain.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				mDialog.cancel();
			}
		} );

		mDialog.show();
	}

	public class GridViewAdapter extends BaseAdapter
	{
		Context mContext;

		public GridViewAdapter( Context c )
		{
			this.mContext = c;

			// A Cards_Data_Array_ResId of 0 means no override is set, so the library's default
			// cards_data array is used.
			if( CardsList.this.aryCardData == null )
			{
				if( CardsList.this.gv.Cards_Data_Array_ResId == 0 )
					aryCardData = c.getResources().getStringArray( R.array.cards_data );
				else
					aryCardData = c.getResources().getStringArray( CardsList.this.gv.Cards_Data_Array_ResId );
			}
		}

		public int getCount()
		{
			return aryCardData.length;
		}

		public Object getItem( int position )
		{
			// The item is just its position; getView reads rows straight from aryCardData.
			return position;
		}

		public long getItemId( int position )
		{
			return position;
		}

		// 建立 View
		public View getView( int position, View convertView, ViewGroup parent )
		{
			if( convertView == null )
			{
				// A recycled view is reused as is and inflated only when none is given, so every
				// field set below must be reset for each position.
				convertView = View.inflate( mContext, R.layout.coll_item, null );
			}

			try
			{
				SquareFrameLayout sflItem = (SquareFrameLayout) convertView.findViewById( R.id.sflItem );
				String CardName = gv.objAppData.GetCardName( aryCardData, position, true );

				// A state outside these three cases leaves the background unchanged, so a recycled
				// cell keeps whatever background it had before.
				switch( gv.vm_card.GetCardState( CardName ) )
				{
					case GrayScale:
						sflItem.setBackgroundResource( R.drawable.cardslist_item_bg_2 );
						break;
					case Org:
						sflItem.setBackgroundResource( R.drawable.cardslist_item_bg_3 );
						break;
					case Black:
						sflItem.setBackgroundResource( R.drawable.cardslist_item_bg );
						break;
				}

				ImageView ivObjectSamll = (ImageView) convertView.findViewById( R.id.ivObjectSamll );

				// For a row "apple|x" the name is "apple", which loads CateID +
				// "/images/cards_a/apple.png".
				String Name = aryCardData[ position ].split( "\\|" )[ 0 ];
				Bitmap bm = MyTools.getBitmapFromAsset( mContext, gv.CateID + "/images/cards_a/" + Name + ".png" );
				ivObjectSamll.setImageBitmap( bm );

				// This runs after the asset bitmap is set, so in VisualMemory mode SetCardImage
				// can replace that image.
				if( gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory )
					gv.vm_card.SetCardImage( ivObjectSamll, CardName );

			}
			catch( Exception e )
			{
				// Any failure is logged and the view is still returned, bound only up to the
				// failing step.
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
