/*
 * Shows a grid of cards, one cell per entry in a string-array resource. Tapping a cell either
 * hands the index back to the caller or opens the card screen. onCreate sets the layout and wiring
 * only when isFroceFinishCardActivty is false. Init must run before ProcEvent, because the
 * listeners attach to views that Init looks up. Card names, states and images come through the
 * shared gv object, so onResume redraws the cells to pick up changes made on other screens.
 */
package my.card.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

public class Coll extends MyActivity
{
	public GridView gvCards;
	ImageView ibCollClose;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		// When the flag is set, the layout, views and listeners are all skipped.
		if(isFroceFinishCardActivty==false)
    	{
			setContentView(R.layout.act_coll2);
					
			Init();
			ProcEvent();
    	}      		
	}
	
	public void Init()
	{		
		gvCards=(GridView)findViewById(R.id.gvCards);
		gvCards.setAdapter(new GridViewAdapter(this));	
		
		this.ibCollClose=(ImageView)findViewById(R.id.ibCollClose);
		MyTools.addClickEffectToImageView(ibCollClose);
	}	
	
	public void ProcEvent()
	{		
		ibCollClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The close button behaves exactly like the system back button.
				onBackPressed();
			}
		});		
		
		gvCards.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				GoInto(pos);
			}		  
		});
	}
	
	public void onResume()
	{
		// Redraws every cell so backgrounds and images match card states that may have changed
		// while another screen was on top.
		super.onResume();		
		((GridViewAdapter)gvCards.getAdapter()).notifyDataSetChanged();			
	}
	
	public void GoInto(int pos)
	{			
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		
		// Go back to card activity
		
		Bundle bData=getIntent().getExtras();
		// FROM defaults to empty, so missing extras or a missing key fall through to starting the
		// card screen.
		String FROM="";		
		
		if(bData!=null)
		{
			FROM=bData.getString("FROM", "");
		}
		
		// Opened from the card menu: the tapped position goes back as CardNo with RESULT_OK and
		// this screen closes, with no new card screen.
		if(FROM.equals("CARD_MENU")==true)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("CardNo", pos);
			
			intent.putExtras(bundle);
			this.setResult(RESULT_OK,intent);
			
			finish();
			
			return;
		}
		
		// Start Card Activity
		
		Intent it=new Intent();		
		Bundle b=new Bundle();
		
		// The grid position becomes the page number, e.g. tapping the third cell sends PageNo 2.
		b.putInt("PageNo", pos);
		it.putExtras(b);
		
		StartActivity_Card(it);			
		
		overridePendingTransition(R.anim.slide_in_right2,R.anim.slide_out_left2);
	} 
	
	/**
	 * Empty hook; subclasses set the target class and start it. Without an override, a tap only
	 * plays the sound and runs the transition.
	 */
	public void StartActivity_Card(Intent it)
	{
		
	}
	
	/**
	 * Each item and item id is just its position, and the count equals the length of the data
	 * array.
	 */
	public class GridViewAdapter extends BaseAdapter
	{
    	public Context mContext;
    	public String[] aryCardData;
		
		public GridViewAdapter(Context c)
		{
			mContext = c;
			
			// The field has no initializer, so it is null here and one of the two arrays is always
			// loaded.
			if(aryCardData==null)
    		{
    			// A resource id of 0 means no override was set, so the library's default
    			// cards_data array is used.
    			if(gv.Cards_Data_Array_ResId==0)
    			{
    				aryCardData = c.getResources().getStringArray(R.array.cards_data);
    			}
    			else
    			{
    				aryCardData = c.getResources().getStringArray(gv.Cards_Data_Array_ResId);
    			}
    		}    		
    	}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{			
			return position;
		}

		@Override
		public int getCount()
		{
			return aryCardData.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				convertView=android.view.View.inflate(mContext,R.layout.coll_item,null);
			}
			
			try
			{		
				SquareFrameLayout sflItem=(SquareFrameLayout)convertView.findViewById(R.id.sflItem);
				// The default background is set first so a recycled cell never keeps the previous
				// card's state; states outside the switch keep this default.
				sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_3);
				
				String CardName=gv.objAppData.GetCardName(aryCardData, position, true);
				
				if(gv.vm_card.card_mode==VM_Card2.CardMode.VisualMemory)
				{
					switch(gv.vm_card.GetCardState(CardName))
					{
						case Org:
							sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_finish);
							break;
						case Black:
							sflItem.setBackgroundResource(R.drawable.cardslist_item_bg);
							break;
						case GrayScale:
							sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_2);
							break;
					}
				}
				
				ImageView ivObjectSamll=(ImageView)convertView.findViewById(R.id.ivObjectSamll);    			
				
				// The text before the first '|' names the image, e.g. "apple|Y" loads
				// CateID/images/cards_a/apple.png.
				String Name=aryCardData[position].split("\\|")[0];				
				Bitmap bm=MyTools.getBitmapFromAsset(mContext, gv.CateID+"/images/cards_a/"+Name+".png");					
				ivObjectSamll.setImageBitmap(bm);
				
				if(gv.vm_card.card_mode==VM_Card2.CardMode.VisualMemory)
				{
					// Runs after the asset bitmap is set, so in visual-memory mode it can replace
					// that image.
					gv.vm_card.SetCardImage(ivObjectSamll, CardName);
				}  				
				
			}catch(Exception ex)
			{
				// Any failure here is only logged, and the cell is returned as far as it got.
				ex.printStackTrace();
			}
			
			return convertView;
		}
	}
}
