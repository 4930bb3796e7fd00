/*
 * A card screen where each card may carry one action button, chosen by the second '|' field of its
 * data. Y plays a voice clip; T and F show hammer or fly art and play the same clip. A single
 * MediaPlayer is shared by all buttons. Page moves, gallery selection, auto-run clicks and onStop
 * stop and reset it, and onDestroy releases it. curPageIdxWhenFunClick holds the page whose T or F
 * action is active, or -1 for none. CardView_OtherProc1 reads that field when the gallery rebuilds
 * a page, so each change is followed by notifyDataSetChanged.
 */
package zenvinix.kids.edu.pro;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.common.MyTools;
import my.card.lib.pro.Card;

public class Card_B extends Card
{
	/**
	 * Descriptor of the clip most recently opened; each play replaces it.
	 */
	AssetFileDescriptor afdVoice;
	/**
	 * These listeners are built in ProcEvent, so they stay null until it runs; CardView_OtherProc1
	 * attaches them to page buttons.
	 */
	android.view.View.OnClickListener VoiceBtnClick=null;	
	android.view.View.OnClickListener HammerBtnClick=null;
	android.view.View.OnClickListener FlyBtnClick=null;
	MediaPlayer mpVoice=new MediaPlayer();
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public void Init()
	{
		
		// The flags are set before super.Init() so that the base initialization sees them.
		this.gv.AdditionCardsCount=0;
		this.isFun0SupportAutoRun=false;
		this.isMyDrawEnabled=true;
		this.HasProVersion=false;
		super.Init();
	}
	
	public void StartActivityForResult_Puzzle(Intent it,Bundle bData,int request_code)
	{
		// Tags the puzzle with card type "a" and opens Puzzle_C.
		bData.putString("CardType", "a");		
		it.putExtras(bData);
		it.setClass(this, Puzzle_C.class);
		startActivity(it);		
	}
	
	public void StartActivity_Collection(Intent it)	
	{		
		it.setClass(this, Coll_A1.class);		
		// Started for a result, so the collection can hand back the CardNo the user picked.
		startActivityForResult(it,COLLECTION_CLICK_REQUEST);				
	}
	
	public void ProcEvent()
	{
		super.ProcEvent();	
		
		ibtnNext.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops any clip before turning the page and clears the active index, so the "_b"
				// art does not carry over.
				if(mpVoice.isPlaying()==true)
				{
					curPageIdxWhenFunClick=-1;
					mpVoice.stop();
					mpVoice.reset();
					Log.e("Voice","stop");
				}
				// Then hands off to the base class's next-page handler.
				NextBtnClick.onClick(v);
			}
		});
		
		ibtnPrev.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mpVoice.isPlaying()==true)
				{
					curPageIdxWhenFunClick=-1;
					mpVoice.stop();
					mpVoice.reset();					
				}
				PrevBtnClick.onClick(v);
			}
		});
			
		g.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view,int pos, long id)
			{
				// On a selection change, a playing clip is stopped and the pages are rebuilt so
				// the previous page's active art reverts before the base handler runs.
				if(mpVoice.isPlaying()==true)
				{
					curPageIdxWhenFunClick=-1;
					mpVoice.stop();
					mpVoice.reset();
					((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
				}
				GallerySelected_Pro.onItemSelected(parent, view, pos, id);
			}
			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent)
			{				
			}
			
		});
		
		MediaPlayer.OnErrorListener onVoiceErrorListener=new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// reset returns the player to idle for reuse. Returning true marks the error as
				// handled, so the completion listener is not also called.
				mp.reset();				
				curPageIdxWhenFunClick=-1;
				((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
				
				return true;
			}
		};
		
		MediaPlayer.OnCompletionListener onVoiceCompletionListener=new MediaPlayer.OnCompletionListener()
		{				
			@Override
			public void onCompletion(MediaPlayer mp)
			{				
				try
				{			
					curPageIdxWhenFunClick=-1;
					
					mp.reset();
					((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
					
					// play8 already closed the descriptor opened for this clip; closing it again
					// does nothing.
					afdVoice.close();				
					
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				// Auto-run moves to its next step only once a clip has finished, and not while
				// paused.
				if(AutoRunMode==true && AutoRunIsPause==false)
				{
					AutoRun(AutoRunStep.Fun1Completed);
				}
			}
		}; 
		
		mpVoice.setOnErrorListener(onVoiceErrorListener);
		mpVoice.setOnCompletionListener(onVoiceCompletionListener);
		
		this.VoiceBtnClick=new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{			
				// A second tap while playing acts as a stop; the rebuild then shows voice_a again.
				if(mpVoice.isPlaying()==true)
				{
					mpVoice.stop();
					mpVoice.reset();
					
					((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
				}
				else
				{									
					int pos=g.getSelectedItemPosition();
					
					ImageButton ibtnVoice = (ImageButton) v;
					
					try
					{						
						// For example, the entry "dog|Y" plays CateID/voice/dog.mp3.
						String mp3_name=aryCardsData[pos].split("\\|")[0];					
						String FileName=gv.CateID+"/voice/"+mp3_name+".mp3";
						afdVoice=getAssets().openFd(FileName);
						
						ibtnVoice.setImageResource(R.drawable.voice_b);
						
						MyTools.play8(mpVoice, afdVoice);
						
					}catch(Exception ex)
					{
						// Any failure to open or start the clip shows an error dialog; the Y path
						// never touches curPageIdxWhenFunClick.
						MyTools.ShowDialog1(getContext(), "Error", "File not found!");
					}
				}
			}
		};	
		
		this.HammerBtnClick=new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{					
				// Ignored while a clip is playing, so one action cannot cut off another.
				if(mpVoice.isPlaying()==false)
				{	
					int pos=g.getSelectedItemPosition();
					ImageButton ibtnVoice = (ImageButton) v;
					
					// Set before playing so the rebuild shows this page's "_b" image. Completion,
					// error or a failed open puts it back to -1.
					curPageIdxWhenFunClick=pos;
					
					((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
					
					try
					{				
						String mp3_name=aryCardsData[pos].split("\\|")[0];					
						String FileName=gv.CateID+"/voice/"+mp3_name+".mp3";
						afdVoice=getAssets().openFd(FileName);
						
						ibtnVoice.setImageResource(R.drawable.hammer_b);
						
						MyTools.play8(mpVoice, afdVoice);
						
					}catch(Exception ex)
					{
						curPageIdxWhenFunClick=-1;
						((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
						MyTools.ShowDialog1(getContext(), "Error", "File not found!");
					}
				}
			}
		};
		
		// Same flow as the hammer button, but with fly art.
		this.FlyBtnClick=new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mpVoice.isPlaying()==false)
				{					
					int pos=g.getSelectedItemPosition();
					ImageButton ibtnVoice = (ImageButton) v;
					
					curPageIdxWhenFunClick=pos;
					
					((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
					
					try
					{				
						String mp3_name=aryCardsData[pos].split("\\|")[0];					
						String FileName=gv.CateID+"/voice/"+mp3_name+".mp3";
						afdVoice=getAssets().openFd(FileName);				
						
						ibtnVoice.setImageResource(R.drawable.fly_b);
						
						MyTools.play8(mpVoice, afdVoice);
						
					}catch(Exception ex)
					{
						curPageIdxWhenFunClick=-1;
						((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
						MyTools.ShowDialog1(getContext(), "Error", "File not found!");
					}
				}
			}
		};
		
	}
	
	/**
	 * Silences any playing clip when the auto-run button is pressed.
	 */
	public void onAutoRunButtonClick()
	{
		if(mpVoice.isPlaying()==true)
		{			
			mpVoice.stop();
			mpVoice.reset();
		}
	}
	
	/**
	 * Called as each page view is built. aryCardData holds the page's fields already split on '|'.
	 * It sets up the ibFun1 button and returns the asset path of the page image.
	 */
	public String CardView_OtherProc1(int pos,View convertView,String[] aryCardData)
	{
		String FunCode=aryCardData[1];
		
		ImageButton ibtnVoice=(ImageButton)convertView.findViewById(R.id.ibFun1);
		
		ibtnVoice.setTag(FunCode); 
		
		// The Y icon follows the shared player's state, not this page, so while a clip plays every
		// rebuilt Y page shows voice_b.
		if(FunCode.equalsIgnoreCase("Y")==true)
		{
			ibtnVoice.setVisibility(android.view.View.VISIBLE);
			
			if(mpVoice.isPlaying()==true)
			{
				Log.e("Voice","voice_b");
				ibtnVoice.setImageResource(R.drawable.voice_b);
			}
			else
			{
				Log.e("Voice","voice_a");
				ibtnVoice.setImageResource(R.drawable.voice_a);
			}
			
			ibtnVoice.setOnClickListener(this.VoiceBtnClick);
		}
		else
		if(FunCode.equalsIgnoreCase("T")==true)
		{
			ibtnVoice.setVisibility(android.view.View.VISIBLE);
			
			// While this page's action is active, the pressed art is shown.
			if(curPageIdxWhenFunClick==pos)
			{				
				ibtnVoice.setImageResource(R.drawable.hammer_b);
			}
			else
			{
				ibtnVoice.setImageResource(R.drawable.hammer_a);
				ibtnVoice.setOnClickListener(this.HammerBtnClick);
			}
		}
		else
		if(FunCode.equalsIgnoreCase("F")==true)
		{
			ibtnVoice.setVisibility(android.view.View.VISIBLE);
			
			if(curPageIdxWhenFunClick==pos)
			{				
				ibtnVoice.setImageResource(R.drawable.fly_b);
			}
			else
			{
				ibtnVoice.setImageResource(R.drawable.fly_a);
				ibtnVoice.setOnClickListener(this.FlyBtnClick);
			}
		}
		else
		{
			ibtnVoice.setVisibility(android.view.View.INVISIBLE);	
		}
		
		// During auto-run, the button can be clicked only while auto-run is paused.
		if(AutoRunMode==true)
		{			
			ibtnVoice.setClickable(AutoRunIsPause);			
		}
		
		String FileName=aryCardData[0];
		
		// For example, with "cat|T" active on this page, the result is
		// CateID/images/cards_a/cat_b.png; Y pages always keep the plain image.
		if(curPageIdxWhenFunClick==pos)
		{			
			if(FunCode.equalsIgnoreCase("T")==true || FunCode.equalsIgnoreCase("F")==true)
			{
				FileName+="_b";
			}
		}
				
		return this.gv.CateID+"/images/cards_a/"+FileName+".png";
	}
	
	@Override
    public void onStop()
    {    	
		// Stopping here keeps a clip from playing on after the screen is hidden.
		mpVoice.stop();
		mpVoice.reset();
		
    	super.onStop();
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Released last; the player cannot be used after this.
		mpVoice.release();
	}
}
