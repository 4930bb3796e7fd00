/*
 * Runs a card viewer: a gallery of cards, each built from one '|'-delimited entry of aryCardsData,
 * with buttons to step between cards, play one or two speech clips from assets, open a puzzle and
 * draw on the card. onCreate runs Init (find views, set the adapter, open the card menu), then
 * ProcEvent (build the listeners and attach them), then AfterInit (jump to the PageNo extra); the
 * listeners use views that Init found, so this order is required. In VisualMemory mode, per-card
 * flags held by gv.vm_card decide which words show, which buttons pulse and the finish effects,
 * and a first-use pointer sequence on card 0 is tracked in SharedPreferences. Puzzle launch,
 * collection launch, the permission checks and the card-path steps are empty or return fixed
 * values here, so a subclass can supply behaviour.
 */
package my.card.lib.activity;

import static my.card.lib.common.VM_Card2.ClickSpeech1;
import static my.card.lib.common.VM_Card2.ClickSpeech2;
import static my.card.lib.common.VM_Card2.FinishPuzzle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2.CardImageStates;
import my.card.lib.common.VM_Card2.CardMode;
import my.card.lib.common.VM_Card2.OnAnimationListener;
import my.card.lib.common.VM_Card2.OnFinishListener;
import my.card.lib.dialog.MyAppsGridView;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.CNText;
import my.card.lib.ui.CardMenu;
import my.card.lib.ui.CardMenu.ShowMode;
import my.card.lib.ui.DrawingView;
import my.card.lib.ui.MyGallery2;
import my.card.lib.ui.TWText;

public class Card extends MyActivity
{
	/**
	 * Request code passed to StartActivityForResult_Puzzle; onActivityResult in this class reacts
	 * only to COLLECTION_CLICK_REQUEST.
	 */
	public final int PUZZLE_ACTIVATION_REQUEST=1;
	public final int COLLECTION_CLICK_REQUEST=2;
	/**
	 * When false, ViewAdapter.getView builds nothing and returns null for every position.
	 */
	public boolean isRunGalleryGetView=true;
	/**
	 * Set by AllPuzzleFinish and cleared in onFinishAnimationEnd, which then opens the collection
	 * and shows the all-finished toast and sound.
	 */
	boolean ShowFinishAllMsgFlag=false;
	
    //Config
    public boolean isClickCardAutoPlayFun1=true;
    /**
     * Read only when a card tap played no VisualMemory pulse and isClickCardAutoPlayFun1 is false,
     * because the Fun1 branch is tested first.
     */
    public boolean isClickCardAutoPlayEngSpeech=false;
    /**
     * Lowercases the whole asset path built in the speech file name methods, including the
     * category folder and the speech folder.
     */
    public boolean isFormatSpeechNameToLowercase=true;
    /**
     * When false, tvEng is set GONE on each built card and the VisualMemory visibility update for
     * it is skipped.
     */
    public boolean isShowFirstWord=true;
    /**
     * Not read in the code shown here.
     */
    public boolean isShowSecondWord=true;
    /**
     * Controls only the reveal animation on a card's first English speech click; the ClickSpeech1
     * flag is stored either way.
     */
    public boolean isShowFirstWordAnim=true;
    /**
     * Controls only the reveal animation of llSecondWord on a card's first second-language speech
     * click; the ClickSpeech2 flag is stored either way.
     */
    public boolean isShowSecondWordAnim=true;
    
    /**
     * Selected position equals the card index; when gv.AdditionCardsCount is above zero, the last
     * position holds the promote card instead of a real card.
     */
    public MyGallery2 g=null;
    public LinearLayout llButtonArea = null;
    public ImageButton ibtnPrev = null;
    public ImageButton ibtnNext = null;
    public ImageButton ibtnSpeechEng = null;
    public ImageButton ibtnSpeechSec = null;
    public ImageButton ibtnPuzzle=null;
    public RelativeLayout rlFun2=null;
    public ImageButton ibFun2=null;
    public ImageButton ibFun3=null;
    public DrawingView myDrawView=null;
    public CardMenu myCardMenu=null;
    public LinearLayout llFunAreaHint;
    public ImageButton ibtnHintStep1;
    public ImageButton ibtnHintStep2;
    public ImageButton ibtnHintStep3;

    /**
     * The listener fields stay null until ProcEvent builds them, and card views built before that
     * get null click listeners.
     */
    public View.OnClickListener EngTextClick=null;
    public View.OnClickListener SecTextClick=null;
    public View.OnClickListener PrevBtnClick = null;
    public View.OnClickListener NextBtnClick = null;
    public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected =null;
    public View.OnClickListener PuzzleBtnClick = null;
    public View.OnClickListener EngSpeechBtnClick = null;
    public View.OnClickListener SecSpeechBtnBClick = null;
    public OnFinishListener FinishListener=null;
    public View.OnClickListener CardClick=null;
    public MediaPlayer.OnCompletionListener Speech1_CompletionListener=null;
    public MediaPlayer.OnCompletionListener Speech2_CompletionListener=null;
    
    /**
     * Image folder under gv.CateID/images that CardView_OtherProc1 uses for card bitmaps.
     */
    public String CardImagePath="cards_a";
    
    public OnAnimationListener vm_AnimationListener=null;
    /**
     * Card position whose speech started; the completion and error handlers restore the button
     * icon only if that card is still selected.
     */
    int curFirstSpeechPos=-1;
    int curSecondSpeechPos=-1;
    
    //Play Speech
    public MediaPlayer mpSpeech1 = new MediaPlayer();
    /**
     * Both players are created with the activity, reset after each clip, error or pause, and
     * released in onDestroy.
     */
    public MediaPlayer mpSpeech2 = new MediaPlayer();
    /**
     * Descriptor of the clip currently opened for mpSpeech1 or mpSpeech2.
     */
    public AssetFileDescriptor afd1;
    public AssetFileDescriptor afd2;

    /**
     * Each entry is split on '|'; field 0 is the first-language name, also used for the image
     * file, and the field at LangLib.GetLangPos(LangCode) is the second-language name.
     */
    public String[] aryCardsData=null;
    
    //Add Speech
    public String FirstSpeechFilePath="";
    
    final int FORWARD=1;
    final int BACKWARD=2;
    /**
     * Written by the previous and next listeners just before they decide whether to wrap around.
     */
    int selectedPos=0;
    
    public int curPageIdxWhenFunClick = -1;
    
    /**
     * Set when the puzzle is launched and cleared in onResume.
     */
    public boolean isClickPuzzle=false;
    
    /**
     * Overwritten by every GetNormalCardView call, so these hold the last card built, which may be
     * a neighbour of the selected card.
     */
    public String FirstName="";
    public String SecondName="";
    public String LangCode="";
    public String SecSpeechFilePath="";
    
    public boolean isMyDrawEnabled=false;
    
    /**
     * True while ViewAdapter.getView builds a view; CheckPreNextRunOrNot refuses previous/next
     * while it is set.
     */
    public boolean isCardRender = false;
    /**
     * Set in onPause and cleared in onCreate.
     */
    public boolean isOnPause=false;
    //**********************************************************************   
	public void StartActivityForResult_Puzzle(Intent addPuzzleActivity, Bundle b, int  activityCode) {
		
	}
	/**
	 * getInt returns 0 when the bundle has no PageNo key, so the gallery then starts on the first
	 * card.
	 */
	public void AfterInit()
	{
		int PageNo = getIntent().getExtras().getInt("PageNo");
		g.setSelection(PageNo);
		
	}
	
	/**
	 * Must run after setContentView, since every view lookup depends on the act_card layout.
	 */
	public void Init()
	{
		LangCode=LangLib.GetLanguageId(this);
		
		llButtonArea = (LinearLayout) findViewById(R.id.llFunArea);
		llFunAreaHint = (LinearLayout)findViewById(R.id.llFunAreaHint);
		ibtnPrev = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnNext = (ImageButton) findViewById(R.id.ibtnRight);
		ibtnSpeechEng = (ImageButton) findViewById(R.id.ibtnSpeechEng);
		ibtnSpeechSec = (ImageButton) findViewById(R.id.ibtnSpeechCht);
		ibtnPuzzle=(ImageButton)findViewById(R.id.ibtnPuzzle);
		rlFun2 = (RelativeLayout)findViewById(R.id.rlFun2);
		ibFun2 = (ImageButton) findViewById(R.id.ibFun2);
		ibFun3 = (ImageButton) findViewById(R.id.ibFun3);
		myDrawView = (DrawingView)findViewById(R.id.myDrawView);
		myCardMenu = (CardMenu)findViewById(R.id.myCardMenu);
		myDrawView.setEnabled(false);
		ibtnHintStep1 = (ImageButton)findViewById(R.id.ibtnHintStep1);
		ibtnHintStep2 = (ImageButton)findViewById(R.id.ibtnHintStep2);
		ibtnHintStep3 = (ImageButton)findViewById(R.id.ibtnHintStep3);
		
		//Hide Second Spech
	    if(LangCode.startsWith("en"))
	    {
			// English-only language codes have no second speech clip, so its button is removed
			// from the layout.
			ibtnSpeechSec.setVisibility(View.GONE);
	    }
		
	    //Add Speech - Get Card Datas
	    aryCardsData=gv.objAppData.GetDataArray();
	    //Default English Speech path
	    FirstSpeechFilePath=getString(R.string.SpeechFilePath_en);
	    // Both speech folders come from string resources and are joined with gv.CateID and the
	    // card name in the file name methods.
	    SecSpeechFilePath=getString(R.string.SpeechFilePath2);
	    
	    //Setup Gallery
		g = (MyGallery2)findViewById(R.id.gallery1);
		// Asks the gallery to report selection only after a fling settles, so UpdateFunBar and the
		// menu refresh run once per stop instead of for every card passed.
		g.setCallbackDuringFling(false);
		// Alpha 1.0 keeps the neighbouring cards fully opaque instead of dimmed.
		g.setUnselectedAlpha(1.0f);
		int px_spacing=MyTools.GetPixFromDipResource(getContext(),R.dimen.CardGallerySpace);
		g.setSpacing(px_spacing);
		
		// The adapter count is GetTotalCards, that is the real cards plus gv.AdditionCardsCount
		// promote cards.
		g.setAdapter(new ViewAdapter(this));
		
		// Called after the adapter is set because CardMenuVisible reads the selected position and
		// the adapter count.
		InitCardMenu();
		
		if(isMyDrawEnabled==true)
		{
			ibFun2.setVisibility(View.VISIBLE);
		}
		
		// The text reveal animations exist only in VisualMemory mode; every later use of amEngText
		// and amSecText is behind the same mode check, so outside it they stay null.
		if(gv.vm_card.card_mode==CardMode.VisualMemory)
		{
			amEngText = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
			// Fill before and after keep the animation's first frame applied before it starts and
			// its last frame after it ends, so the word does not flash at its final place.
			amEngText.setFillEnabled(true);
			amEngText.setFillBefore(true);
			amEngText.setFillAfter(true);
			amSecText = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
			amSecText.setFillEnabled(true);
			amSecText.setFillBefore(true);
			amSecText.setFillAfter(true);
		}
		ProcVMHintDialog();
	}
	
	/**
	 * Posts the hint dialog 700 ms later on a handler for the calling thread's looper, and does
	 * nothing outside VisualMemory mode.
	 */
	public void ProcVMHintDialog()
	{
		if(gv.vm_card.card_mode==CardMode.VisualMemory)
		{
           new Handler().postDelayed(new Runnable() {
        	   @Override
        	   public void run() {
	        		ShowVMHintDialog(getContext());
        	   }
           }, 700);
		}
	}
	
	/**
	 * Opens the menu at once without animation, then closes it with animation 1500 ms later, so
	 * the user sees it on arrival.
	 */
	public void InitCardMenu()
	{
        boolean v=CardMenuVisible(g.getSelectedItemPosition());
        //Open Card Menu when first open Card Activity
        if(v==true)
        {	
        	SetCardMenuState(true,false);
            new Handler().postDelayed(new Runnable() {
         	   @Override
         	   public void run() {
         		  SetCardMenuState(false,true);
         	   }
            }, 1500);
        }
	}
	/**
	 * Returns false and hides the menu when myCardMenu.Visibleable is false; otherwise shows it
	 * and enables the PinYin group only for TW or CN language codes on a real card, e.g. with 20
	 * real cards and 1 promote card, pos 20 disables it and pos 5 enables it.
	 */
	public boolean CardMenuVisible(int pos)
	{
		boolean visible=false;
		if(!myCardMenu.Visibleable)
		{
			myCardMenu.setVisibility(View.GONE);
		}
		else
		{
			myCardMenu.setVisibility(View.VISIBLE);
			myCardMenu.SetPinYinGroupEnabled(false);
			if(LangCode.toUpperCase().contains("TW") || LangCode.toUpperCase().contains("CN"))
			{
				if(gv.AdditionCardsCount>0 && pos==g.getAdapter().getCount()-1)
				{
					myCardMenu.SetPinYinGroupEnabled(false);
				}
				else
				{
					myCardMenu.SetPinYinGroupEnabled(true);
				}
			}
			visible=true;
		}
		return visible;
	}
	
	/**
	 * Builds every listener and attaches them at the end; nothing it installs runs before Init has
	 * found the views.
	 */
	public void ProcEvent()
	{
		ibFun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ProcFun2ButtonClickEvent(v);
            }
		});
		        
        // A tap on the card image first tries the VisualMemory pulse on pending buttons, and only
        // if none pulsed does it forward to the card's Fun1 button or the English speech button.
        CardClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each card interaction closes the card menu without animation.
				SetCardMenuState(false,false);
				
				boolean isPlayAnim=false;
				
				String CardName = gv.objAppData.GetCardName(aryCardsData, g.getSelectedItemPosition(), true);
				
				if(gv.vm_card.card_mode==CardMode.VisualMemory)
				{
					// One shared pulse animation is given to every button whose step the card has
					// not yet done; fill-after false lets each button return to its normal look.
					Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.hint);
					am.setFillEnabled(true);
					am.setFillBefore(true);
					am.setFillAfter(false);
					
					// The English speech button pulses while the card's ClickSpeech1 flag is
					// false; on card 0 during first use, pointer step 1 is shown as well.
					if(ibtnSpeechEng.getVisibility()==View.VISIBLE && gv.vm_card.GetCardKeyValue(CardName, ClickSpeech1, false)==false)
					{
						if(g.getSelectedItemPosition()==0  && ProcFirstInHint(FIRST_IN_HINT_CHECK))
						{
							ibtnHintStep1.setVisibility(View.VISIBLE);	
						}
						ibtnSpeechEng.setAnimation(am);
						isPlayAnim=true;
					}
					if(ibtnSpeechSec.getVisibility()==View.VISIBLE && gv.vm_card.GetCardKeyValue(CardName, ClickSpeech2, false)==false)
					{
						// Pointer step 2 is shown only when step 1 stayed hidden, so at most one
						// pointer is chosen in the order speech 1, speech 2, puzzle.
						if(g.getSelectedItemPosition()==0 && ProcFirstInHint(FIRST_IN_HINT_CHECK) && ibtnHintStep1.getVisibility()==View.INVISIBLE)
						{
							ibtnHintStep2.setVisibility(View.VISIBLE);	
						}
						ibtnSpeechSec.setAnimation(am);
						isPlayAnim=true;
					}
					if(ibtnPuzzle.getVisibility()==View.VISIBLE && gv.vm_card.GetCardKeyValue(CardName, FinishPuzzle, false)==false)
					{
						// Step 3 needs step 1 hidden and step 2 either hidden or GONE, the latter
						// being the English case where ProcFirstInHint removes step 2.
						if(g.getSelectedItemPosition()==0 && ProcFirstInHint(FIRST_IN_HINT_CHECK) && ibtnHintStep1.getVisibility()==View.INVISIBLE && (ibtnHintStep2.getVisibility()==View.INVISIBLE || ibtnHintStep2.getVisibility()==View.GONE))
						{
							ibtnHintStep3.setVisibility(View.VISIBLE);	
						}
						ibtnPuzzle.setAnimation(am);
						isPlayAnim=true;
					}
					if(isPlayAnim)
					{
						// The English button and hint area are hidden while the pulse starts; the
						// English button is shown again right after startNow, and the hint area
						// only in onAnimationEnd.
						ibtnSpeechEng.setVisibility(View.INVISIBLE);
						llFunAreaHint.setVisibility(View.INVISIBLE);
						gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
						am.setAnimationListener(new Animation.AnimationListener() {
							@Override public void onAnimationStart(Animation arg0) { }
							@Override public void onAnimationRepeat(Animation arg0) { }
							@Override
							public void onAnimationEnd(Animation arg0) { 
								// After the pulse ends, the chosen pointer gets the point_move
								// animation and the hint area is shown, but only while card 0
								// still needs the first-use hint.
								if(g.getSelectedItemPosition()==0 && ProcFirstInHint(FIRST_IN_HINT_CHECK))
								{
									// Kept in the amHint field; one animation object is shared by
									// whichever pointer is visible.
									amHint=AnimationUtils.loadAnimation(getContext(), R.anim.point_move);
									if(ibtnHintStep1.getVisibility()==View.VISIBLE)
									{
										ibtnHintStep1.setAnimation(amHint);
									}
									if(ibtnHintStep2.getVisibility()==View.VISIBLE)
									{
										ibtnHintStep2.setAnimation(amHint);
									}
									if(ibtnHintStep3.getVisibility()==View.VISIBLE)
									{
										ibtnHintStep3.setAnimation(amHint);
									}
									amHint.startNow();
									
									if(g.getSelectedItemPosition()==0 && ProcFirstInHint(FIRST_IN_HINT_CHECK))
									{
										llFunAreaHint.setVisibility(View.VISIBLE);	
									}
								}
							}
	                    });
						am.startNow();
						ibtnSpeechEng.setVisibility(View.VISIBLE);
					}
				}
				// ibFun1 lives in the selected card's view, so this finds it through
				// g.getSelectedView() and clicks it only when visible.
				if(isClickCardAutoPlayFun1 && isPlayAnim==false)
				{
					ImageButton ibFun1=(ImageButton)g.getSelectedView().findViewById(R.id.ibFun1);
					if(ibFun1.getVisibility()==View.VISIBLE)
					{
						ibFun1.performClick(); //Click Funciton button
					}
				}
				else if(isClickCardAutoPlayEngSpeech && ibtnSpeechEng.isEnabled())
				{
					ibtnSpeechEng.performClick();
				}
			}
		};
		
        // Steps back one card; from the first card it jumps to the last with animation, e.g. with
        // 21 positions, position 0 goes to 20.
        PrevBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPos = g.getSelectedItemPosition();
				if(CheckPreNextRunOrNot(selectedPos))
				{
					SetCardMenuState(false,false);
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
					// Wrap-around case: no previous card exists, so selection moves to adapter
					// count minus 1.
					if(selectedPos == 0) {
						g.setSelection(g.getAdapter().getCount()-1, true);
					}
					else { 
						g.movePrevious();
					}
				}
			}
		};

		// Steps forward one card; from the last position it jumps back to 0 without animation.
		NextBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPos = g.getSelectedItemPosition();
				if(CheckPreNextRunOrNot(selectedPos))
				{
					SetCardMenuState(false,false);
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
					if(selectedPos < g.getCount()-1 ){
						g.moveNext();
					}
					else
					{
						g.setSelection(0,false);
					}
				}
			}
		};
        
		// Runs on every settled selection: refreshes the button bar and menu, hides first-use
		// pointers, and shows the pencil only on real cards.
		GallerySelected=new EcoGalleryAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int pos, long id) {
				Log.d("GallerySelected", "pos="+pos);
				UpdateFunBar(pos);
				CardMenuVisible(pos);
				ProcFirstInHint(FIRST_IN_HINT_HIDE);
				
				//Hide Pencil
				if(isMyDrawEnabled && pos<=g.getAdapter().getCount()-gv.AdditionCardsCount-1)
				{
					ibFun2.setVisibility(View.VISIBLE);
				}
				else
				{
					ibFun2.setVisibility(View.INVISIBLE);
					// Leaving the drawing enabled on a promote card would let the drawing layer
					// catch touches, so it is turned off along with the hidden pencil.
					myDrawView.setEnabled(false);
				}
				// Clears the flag getView sets when it attaches the promote grid adapter.
				g.isStopOnLayoutEvent=false;
			}

			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
			}
		};
        
        // Opens the puzzle for the selected card if CheckPuzzleRunOrNot allows it, first resetting
        // speech icons and turning drawing off.
        PuzzleBtnClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=g.getSelectedItemPosition();
				if(CheckPuzzleRunOrNot(pos))
				{
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					ibtnSpeechEng.setImageResource(R.drawable.speech_b);
					if(!LangCode.toLowerCase().startsWith("en"))ibtnSpeechSec.setImageResource(R.drawable.speech_o);
					isClickPuzzle=true;
					//Hide Pencil
					if(myDrawView.isEnabled())
					{
						myDrawView.Clear();
						myDrawView.setEnabled(false);
					}

					// Blocks a second launch while the puzzle starts; onResume and
					// onFinishAnimationEnd make the button clickable again.
					ibtnPuzzle.setClickable(false);
					//Go To Puzzle Page!!
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					bundle.putInt("CardNo", g.getSelectedItemPosition());
					// Reset to -1 so CheckAndPlayFinishEffect does not match a card from an
					// earlier puzzle until a new result is stored.
					gv.PuzzleFinish_CardIDX=-1;
					// The intent and bundle are passed unjoined, so the override decides how to
					// attach the CardNo bundle and start the activity.
					StartActivityForResult_Puzzle(intent,bundle,PUZZLE_ACTIVATION_REQUEST);					
				}
			}
		};
        
	    
	    // When a reveal animation ends, the adapter rebuilds the views, and GetNormalCardView then
	    // sets the word visible from its now-true ClickSpeech flag.
	    android.view.animation.Animation.AnimationListener onTextAnimationListener=new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
    			Log.d("AnimationListener","onAnimationEnd");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

	    };
	    
        // Only in VisualMemory mode do the reveal animations exist to take this listener.
        if(gv.vm_card.card_mode==CardMode.VisualMemory)
        {
		    amEngText.setAnimationListener(onTextAnimationListener);
		    amSecText.setAnimationListener(onTextAnimationListener);

        }
        // Tapping a word forwards to the matching speech button, but only while that button is
        // enabled.
        EngTextClick=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ibtnSpeechEng.isEnabled()) ibtnSpeechEng.performClick();
			}
        	
        };
        SecTextClick=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ibtnSpeechSec.isEnabled()) ibtnSpeechSec.performClick();
			}
        	
        };
		// Plays the selected card's English clip unless mpSpeech1 is already playing; a tap during
		// playback is ignored rather than stopping it.
		EngSpeechBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				SetCardMenuState(false,false);
				int pos = g.getSelectedItemPosition();
				if(!mpSpeech1.isPlaying() && CheckSpeechRunOrNot(pos)) {
					// The click counter is saved by SaveData as ClickSpeechCount.
					gv.ClickSpeechCount++;
					curFirstSpeechPos = pos;
					try {
						// The file name reads the selected view's tvEng, so it depends on the
						// gallery's current selection, not on pos.
						String FileName = GetFirstSpeechFileName();
						afd1 = getAssets().openFd(FileName);
						// Switches the icon to the stop image only after openFd succeeded; a
						// missing asset throws first and shows the error dialog instead.
						ibtnSpeechEng.setImageResource(R.drawable.stop_b);
						
						//Play Animation
						String CardName = gv.objAppData.GetCardName(aryCardsData, pos, true);
						if(gv.vm_card.card_mode==CardMode.VisualMemory)
						{
				           {
							    if(isShowFirstWordAnim && gv.vm_card.GetCardKeyValue(CardName, ClickSpeech1, false)==false)
							    {
							    	AutofitTextView tvEng = (AutofitTextView)g.getSelectedView().findViewById(R.id.tvEng);
							    	// The word is hidden before the reveal runs; the animation's
							    	// fill settings then control what shows until
							    	// notifyDataSetChanged rebuilds the view.
							    	tvEng.setVisibility(View.INVISIBLE);
							        tvEng.startAnimation(amEngText);
							    }
								// The flag is stored even when the reveal animation is off, so the
								// next rebuild shows the word and the card stops pulsing this
								// button.
								gv.vm_card.SetCardKeyValue(CardName, ClickSpeech1, true);
				            }
				        }
						
						MyTools.play8(mpSpeech1,afd1);
					} catch (Exception e) {
						MyTools.ShowDialog1(getContext(),"Error","File not found!");
					}
				}
			}
		};
		Speech1_CompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					// The player is reset before reuse; play8 already closed the descriptor opened
					// for this clip, so closing it here again does nothing.
					mp.reset();
					// Only the still-selected card gets its icon reset here; other cards get fresh
					// icons from UpdateFunBar when selected.
					if(g.getSelectedItemPosition()==curFirstSpeechPos)
					{
						ibtnSpeechEng.setImageResource(R.drawable.speech_b);
					}
					afd1.close();
					// Finishing a clip may move the first-use pointer on to its next step.
					ProcFirstInHint(FIRST_IN_HINT_ADVANCE);
				}
				catch(Exception e) {
					Log.e("mpSpeech1-onCompletion", e.toString());
				}
			}
		};
        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener after the reset.
        mpSpeech1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        	@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
        		mp.reset();
        		ibtnSpeechEng.setImageResource(R.drawable.speech_b);
				return true;
			}
		});
                
        
        //Second Speech Button
		SecSpeechBtnBClick = new View.OnClickListener() {
			// Same flow as the English button, using mpSpeech2, afd2, the ClickSpeech2 flag and
			// the llSecondWord container for the reveal.
			public void onClick(View v) {
				SetCardMenuState(false,false);
				int pos = g.getSelectedItemPosition();
				if(!mpSpeech2.isPlaying() && CheckSpeechRunOrNot(pos)) {
					gv.ClickSpeechCount++;
					curSecondSpeechPos = pos;
					try {
						String FileName = GetSecondSpeechFileName();
			    		afd2 = getAssets().openFd(FileName);
						ibtnSpeechSec.setImageResource(R.drawable.stop_o);

						//Play Animation
						String CardName = gv.objAppData.GetCardName(aryCardsData, pos, true);
						if(gv.vm_card.card_mode==CardMode.VisualMemory)
						{
				            {
						        if(isShowSecondWordAnim && gv.vm_card.GetCardKeyValue(CardName, ClickSpeech2, false)==false)
						        {
							    	LinearLayout llSecondWord = (LinearLayout)g.getSelectedView().findViewById(R.id.llSecondWord);
							        llSecondWord.startAnimation(amSecText);
							        Log.d("llSecondWord", "startAnimation(amSecText)");
						        }
								gv.vm_card.SetCardKeyValue(CardName, ClickSpeech2, true);
				            }
						}
						
						MyTools.play8(mpSpeech2,afd2);
					} catch(Exception e) {
						// Unlike the English path, the dialog shows the exception message itself.
						MyTools.ShowDialog1(getContext(),"mpSpeech2",e.getMessage());
					}
				}
			}
		};
		Speech2_CompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					// The player is reset so the next click can call play8 with a new descriptor.
					mp.reset();
					ibtnSpeechSec.setImageResource(R.drawable.speech_o);
					afd2.close();
					ProcFirstInHint(FIRST_IN_HINT_ADVANCE);
				}
				catch(Exception e) {
					Log.e("mpSpeech2-onCompletion", e.toString());
				}
			}
		};
    	mpSpeech2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
    		@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
    			mp.reset();
	    		// Unlike the completion handler, the error handler restores the icon only when the
	    		// same card is still selected.
	    		if(g.getSelectedItemPosition()==curSecondSpeechPos) {
	                ibtnSpeechSec.setImageResource(R.drawable.speech_o);
	    		}
				return true;
			}
		});
    	
    	// Locks the screen controls while gv.vm_card plays a finish effect and unlocks them after;
    	// CheckAndPlayFinishEffect registers it on gv.vm_card.
    	vm_AnimationListener=new OnAnimationListener() {
			@Override
			public void onAnimationStart() {
				onFinishAnimationStart();
				// The puzzle pointer is removed because the puzzle step is done when the finish
				// effect runs.
				ibtnHintStep3.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationEnd() {
				onFinishAnimationEnd();
			}
		};
    	// Runs when gv.vm_card reports a card finished: advances the first-use hint, then checks
    	// every card once the all-finished flag is still unset.
    	FinishListener = new OnFinishListener() {
			@Override
			public void onFinish() {
				ProcFirstInHint(FIRST_IN_HINT_ADVANCE);
				if(!gv.vm_card.isFinishAllPuzzles && isFinishAllPuzzleCheck())
				{
					AllPuzzleFinish();
				}
			}
        };
    	// Word config changes rebuild the card views so the second-language text is rebuilt with
    	// the new show mode.
    	myCardMenu.setOnCardMenuChangeListener(new my.card.lib.ui.CardMenu.OnCardMenuChangeListener() {
			@Override
			public void onExtraWordConfigChange() {
				//Update first name and second name
				((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
			}
			@Override
			public void onOpenCollection() {
				OpenCollActivity();
			}
			@Override
			public void onOpenMoreApp() {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				MyAppsGridView objMyApps = new MyAppsGridView(getContext());
				objMyApps.ShowDialog();
			}
			@Override
			public void onGoHome() {
				onBackPressed();
			}
		});
    	// Attaching comes after every listener is built, because each setter takes the field's
    	// value at this moment and a null field would attach nothing.
    	mpSpeech1.setOnCompletionListener(Speech1_CompletionListener);
    	mpSpeech2.setOnCompletionListener(Speech2_CompletionListener);
    	ibtnSpeechEng.setOnClickListener(EngSpeechBtnClick);
    	ibtnSpeechSec.setOnClickListener(SecSpeechBtnBClick);
    	ibtnPrev.setOnClickListener(PrevBtnClick);
    	ibtnNext.setOnClickListener(NextBtnClick);
    	ibtnPuzzle.setOnClickListener(PuzzleBtnClick);
		g.setOnItemSelectedListener(GallerySelected);
		gv.vm_card.setOnFinishListener(FinishListener);
	}

	/**
	 * Each press wipes the drawing, then toggles drawing on or off and swaps the pen icon to
	 * match.
	 */
	public void ProcFun2ButtonClickEvent(View v)
	{
		myDrawView.Clear();
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_Fun_ONPEN);
		if(myDrawView.isEnabled())
        {
			myDrawView.setEnabled(false);
            ibFun2.setImageResource(R.drawable.pen_off);
        }
        else
        {
            myDrawView.setEnabled(true);
            ibFun2.setImageResource(R.drawable.pen_on);
        }	
	}
	/**
	 * Stores the all-finished state in gv.vm_card at once but defers the message until the finish
	 * animation ends.
	 */
	public void AllPuzzleFinish()
	{
   		gv.vm_card.setFinishAllPuzzles(true);
   		//Show message when the finish animation ends
   		ShowFinishAllMsgFlag=true;
	}
	/**
	 * Builds an intent with no transition animation and FROM=CARD_MENU, and hands it to
	 * StartActivity_Collection, which starts nothing here.
	 */
	void OpenCollActivity()
    {
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		Intent intent =new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle bundle=new Bundle();
		bundle.putString("FROM","CARD_MENU"); 
    	intent.putExtras(bundle);
		StartActivity_Collection(intent);
	}
	
	//Add Speech
	public String GetFirstSpeechFileName()
	{
		// The tvEng tag, when set, replaces the shown text as the clip name; e.g. CateID
		// "animals", speech folder "speech/en/" and text "Cat" give "animals/speech/en/Cat.mp3",
		// lowercased to "animals/speech/en/cat.mp3".
		AutofitTextView tvEng = (AutofitTextView)g.getSelectedView().findViewById(R.id.tvEng);
		String mp3_name=tvEng.getText().toString();
		
		if(tvEng.getTag()!=null)
		{
			mp3_name=(String)tvEng.getTag();
		}

		String FileName = gv.CateID + "/" + FirstSpeechFilePath + mp3_name + ".mp3";
		if(isFormatSpeechNameToLowercase)
		{
			FileName = FileName.toLowerCase();
		}
		Log.d("First Speech Name : " , FileName);
		return FileName;
	}
	public String GetSecondSpeechFileName()
	{
		// The second clip uses the same first-language name as the English one; only the folder
		// differs.
		AutofitTextView tvEng = (AutofitTextView)g.getSelectedView().findViewById(R.id.tvEng);
		String mp3_name=tvEng.getText().toString();
		
		if(tvEng.getTag()!=null)
		{
			mp3_name=(String)tvEng.getTag();
		}

		String FileName = gv.CateID + "/" + SecSpeechFilePath + mp3_name + ".mp3";
		if(isFormatSpeechNameToLowercase)
		{
			FileName = FileName.toLowerCase();
		}
		Log.d("Second Speech Name : " , FileName);
		return FileName;
	}

	/**
	 * Returns true at once when gv.vm_card already records all puzzles finished; otherwise scans
	 * the real cards and stops at the first unfinished one, so an empty card list also yields
	 * true.
	 */
	public boolean isFinishAllPuzzleCheck()
	{
		boolean allFinished=true;
		if(gv.vm_card.isFinishAllPuzzles==false)
		{
		   for(int i=0;i<gv.objAppData.getTotalCardsCount(aryCardsData);i++)
	       {
			   String CardName = gv.objAppData.GetCardName(aryCardsData, i, true);
	           if(gv.vm_card.isFinishCheck(CardName)==false)
	           {
	        	   allFinished=false;
	        	   break;
	           }
	       }
		}
		return allFinished;
	}
	public void onFinishAnimationStart()
	{
		//Hide Pencil
		if(myCardMenu.getVisibility()==View.VISIBLE) myCardMenu.setVisibility(View.INVISIBLE);
		// The pencil's container is hidden only when the pencil itself shows, but
		// onFinishAnimationEnd shows the container in both cases.
		if(ibFun2.getVisibility()==View.VISIBLE) rlFun2.setVisibility(View.INVISIBLE);
		
		// Disables gallery movement; prev, next, speech and puzzle buttons are blocked below so no
		// action starts during the effect.
		g.isEnabled=false;
		ibtnPrev.setClickable(false);
		ibtnNext.setClickable(false);
		ibtnSpeechEng.setClickable(false);
		ibtnSpeechSec.setClickable(false);
		ibtnPuzzle.setClickable(false);
	}
	/**
	 * Undoes onFinishAnimationStart, then, if AllPuzzleFinish ran and the mode is VisualMemory,
	 * opens the collection and shows the all-finished message once.
	 */
	public void onFinishAnimationEnd()
	{
		// CardMenuVisible decides the menu's visibility again, since onFinishAnimationStart may
		// have hidden it.
		CardMenuVisible(g.getSelectedItemPosition());
		rlFun2.setVisibility(View.VISIBLE);
		if(isMyDrawEnabled==true)
		{
			ibFun2.setVisibility(View.VISIBLE);
		}
		g.isEnabled=true;
		ibtnPrev.setClickable(true);
		ibtnNext.setClickable(true);
		ibtnSpeechEng.setClickable(true);
		ibtnSpeechSec.setClickable(true);
		ibtnPuzzle.setClickable(true);
		if(ShowFinishAllMsgFlag==true && gv.vm_card.card_mode==CardMode.VisualMemory)
		{
			// Cleared first so a later finish animation does not show the message again.
			ShowFinishAllMsgFlag=false;
			OpenCollActivity();
			//Show Dialog 'You filled up all card'
			new Handler().postDelayed(new Runnable() {
	    	   @Override
	    	   public void run() {
	    		   try
	    		   {
			    		// Runs 1200 ms after the collection opens; any failure of the toast or
			    		// sound is swallowed.
			    		MyTools.ShowToastMsg(getContext(), R.string.FinishAllPuzzleMsg,Toast.LENGTH_LONG,Gravity.CENTER,0,100);
	    		   	 	MyTools.play_resid(getContext(), R.raw.finish_all_puzzles);
	    		   }
	    		   catch(Exception e) {};
	    	   }
	        }, 1200);
			
			//Rocord log
			gv.mMyLogManager.Log_VMAllPass();
		}
	}
	
	
	/**
	 * On the promote card the puzzle and speech buttons are hidden; on real cards only INVISIBLE
	 * buttons return to VISIBLE, so a GONE second speech button for English stays gone.
	 */
	public void UpdateFunBar(int pos)//pos=CardIdx
	{
		if(gv.AdditionCardsCount>0 && pos==g.getAdapter().getCount()-1)
		{
			if(ibtnPuzzle.getVisibility()==View.VISIBLE) ibtnPuzzle.setVisibility(View.INVISIBLE);
			if(ibtnSpeechEng.getVisibility()==View.VISIBLE) ibtnSpeechEng.setVisibility(View.INVISIBLE);
			if(ibtnSpeechSec.getVisibility()==View.VISIBLE) ibtnSpeechSec.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(ibtnNext.getVisibility()==View.INVISIBLE) ibtnNext.setVisibility(View.VISIBLE);
			if(ibtnPrev.getVisibility()==View.INVISIBLE) ibtnPrev.setVisibility(View.VISIBLE);
			if(ibtnPuzzle.getVisibility()==View.INVISIBLE) ibtnPuzzle.setVisibility(View.VISIBLE);
			if(ibtnSpeechEng.getVisibility()==View.INVISIBLE) ibtnSpeechEng.setVisibility(View.VISIBLE);
			if(ibtnSpeechSec.getVisibility()==View.INVISIBLE) ibtnSpeechSec.setVisibility(View.VISIBLE);
		}
        // The last position shows the restart icon and the first shows go-to-end, matching the
        // wrap-around in the previous and next listeners.
        if(pos==g.getAdapter().getCount()-1)
        {
	        ibtnNext.setImageResource(R.drawable.restart); //If last card,change next image to restart
	    }
	    else
        {
	        ibtnNext.setImageResource(R.drawable.right);
	    }
        if(pos==0)
        {
	        ibtnPrev.setImageResource(R.drawable.gotoend); //If first card,change prev image
	    }
        else
        {
	        ibtnPrev.setImageResource(R.drawable.left);
	    }
		
		
		// Icons are reset on each refresh, so a stop icon left by a clip on another card does not
		// carry over.
		ibtnPuzzle.setImageResource(R.drawable.puzzle);
		ibtnSpeechEng.setImageResource(R.drawable.speech_b);
        ibtnSpeechSec.setImageResource(R.drawable.speech_o);
	}
	/**
	 * Writes to the preferences file named by R.string.cid: the selected index, the current music
	 * stream volume and the two usage counters, each with its own commit.
	 */
	public void SaveData()
	{
		String cid=getString(R.string.cid);
        int idx = g.getSelectedItemPosition();
        SharedPreferences settings = getSharedPreferences(cid, MODE_PRIVATE);
        settings.edit().putInt("CurrentCardIndex", idx).commit();
        
        AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        settings.edit().putInt("Sound_Volume", curVolume).commit();
        
        settings.edit().putInt("PuzzleFinishCount", gv.PuzzleFinishCount).commit();
        settings.edit().putInt("ClickSpeechCount", gv.ClickSpeechCount).commit();
	}
	/**
	 * Empty here; onCreate and onResume both call it.
	 */
	public void RestoreData()
	{
	}
	
	
	/**
	 * When isFroceFinishCardActivty is set, no layout or views are created, and every later
	 * guarded callback skips its work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Card","onCreate");
		isOnPause=false;
		super.onCreate(savedInstanceState);
		// Language is set before setContentView so the inflated layout uses the chosen locale.
		if(isFroceFinishCardActivty==false)
		{
			LangLib.LanguageInit(this);
			setContentView(R.layout.act_card);
			RestoreData();
			Init();
			ProcEvent();
			AfterInit();
		}
	}
	
	@Override
    public void onResume() {
		Log.d("Card","onResume");
		super.onResume();
		if(isFroceFinishCardActivty==false)
		{
			// Re-enables the puzzle button disabled by PuzzleBtnClick when returning from the
			// puzzle.
			ibtnPuzzle.setClickable(true);
			RestoreData();
			LangLib.LanguageInit(this);
	        
			isClickPuzzle=false;
			// Keeps the screen on while the cards are shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
			// Refreshing the bar and rebuilding the views lets getView run
			// CheckAndPlayFinishEffect for a puzzle that just finished.
			UpdateFunBar(g.getSelectedItemPosition());
			((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
		}
	}
	@Override
	public void onStop() {
		Log.d("Card","onStop");
		super.onStop();
		if(isFroceFinishCardActivty==true)
		{
	    }
	
	}
	/**
	 * Always hides the more-apps button; the panel opens or closes only when the menu itself is
	 * visible.
	 */
	public void SetCardMenuState(boolean open,boolean animate)
	{
		myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
		if(myCardMenu.getVisibility()==View.VISIBLE)
		{	
			myCardMenu.mainPanel.setOpen(open,animate);
		}
	}
	@Override
	public void onPause() {
		Log.d("Card","onPause");
		isOnPause=true;
		super.onPause();
		if(isFroceFinishCardActivty==false)
		{
			// The menu is closed so it is not left open when the user returns.
			SetCardMenuState(false,false);
			// Both players are stopped and reset so audio does not continue in the background. The
			// completion listeners do not run; play8 already closed the descriptors.
			mpSpeech1.stop();
	        mpSpeech1.reset();
	        mpSpeech2.stop();
	        mpSpeech2.reset();
	        // The selected index saved here is stored under CurrentCardIndex.
	        SaveData(); //Save current page index
			((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * The players are released after super.onDestroy and cannot be used again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mpSpeech1.release();
		mpSpeech2.release();
		Log.d("Card","onDestroy");
		if(isFroceFinishCardActivty==true)
		{
		}
	}
	
	/**
	 * Only collection results with RESULT_OK move the gallery; CardNo falls back to -1 when the
	 * extra is absent.
	 */
	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode==COLLECTION_CLICK_REQUEST && resultCode==RESULT_OK)
	    {
			int CardNo = data.getIntExtra("CardNo", -1);
			
			g.setSelection(CardNo, true);
			SetCardMenuState(false,false);
	    }
	  }
	   
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// Returning false leaves touches on the activity unconsumed.
		return false; //pass on to other listeners. 
	}

		/**
		 * Items and ids are simply positions; the last position is a promote card when
		 * gv.AdditionCardsCount is above zero.
		 */
		public class ViewAdapter extends BaseAdapter {
		    public Context mContext;
		  
		    public ViewAdapter(Context c) {
		        mContext = c;
		    }
		  
			public int getCount() {
				return GetTotalCards();
		    }
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
		    public long getItemId(int position) {
		        return position;
		    }
		    
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	
		    	View v=null;
		    	Log.d("getView", "position="+position);
		    	// The flag is set before building and cleared inside each branch below, so
		    	// CheckPreNextRunOrNot blocks navigation during the build.
		    	isCardRender=true;
		    	if(isRunGalleryGetView)
		    	{
			    	// The promote card is rebuilt from promote_card_2 each time, with its close
			    	// button hidden.
			    	if(gv.AdditionCardsCount>0 && position==g.getAdapter().getCount()-1)
			        {
			        	v = getCardRootLayout(convertView,View.inflate(mContext, R.layout.promote_card_2, null));
			           	LinearLayout llPromoteCard = (LinearLayout)v.findViewById(R.id.llPromoteCard);
			    		ImageView ibClose = (ImageView)llPromoteCard.findViewById(R.id.ibClose);
			    		ibClose.setVisibility(View.GONE);
			    		if(gv.myAppBar!=null)
		    			{	
			    			GridView gvMyApps=(GridView)llPromoteCard.findViewById(R.id.gvMyApps);
			    			//Set Apps Data
			    			if(gvMyApps.getAdapter()==null && gvMyApps!=null)
		    				{	
			    				// Set before attaching the grid adapter; GallerySelected clears it
			    				// on the next selection.
			    				g.isStopOnLayoutEvent=true; //Reset to false in onItemSelected
			    				gvMyApps.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(mContext, false)); 
				    			gvMyApps.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
		    				}
		    			}
			           	isCardRender=false;
			        }
			        else
			        {
			    		v=GetNormalCardView(convertView,position);
			    		isCardRender=false;
			        }
		    	}
		        return v;
		    }
		}
		/**
		 * Reuses convertView as the root FrameLayout when given, otherwise creates one filling the
		 * gallery cell, and replaces its single child when addChildView is not null.
		 */
		public FrameLayout getCardRootLayout(View convertView,View addChildView)
		{
	    	FrameLayout fl;
	        if (convertView == null)
	        { 
	        	fl = new FrameLayout(this);
		        fl.setLayoutParams(new EcoGallery.LayoutParams(
	            		  EcoGallery.LayoutParams.FILL_PARENT,
	            		  EcoGallery.LayoutParams.FILL_PARENT));
	        } 
	        else  
	        { 
	        	fl = (FrameLayout)convertView;
	        }
	        
	        if(addChildView!=null)
	        {	
	           	fl.removeAllViews();
		        fl.addView(addChildView);
	        }
	        return fl;

		}
	    /**
	     * A recycled view is kept only when it already holds llCardRoot, that is a normal card; a
	     * promote card's frame is reused but gets a freshly inflated card_view.
	     */
	    public View getCardView(View convertView)
	    {
	    	boolean isCreateNewView=true;
	    	if(convertView!=null)
	    	{
	    		View v=convertView.findViewById(R.id.llCardRoot);
	    		if(v!=null) isCreateNewView=false;
	    	}
	    	
	    	if(isCreateNewView)
	    	{
	    	    Log.i("getCardView", "CreateNewView");
	    		View layout = View.inflate(this, R.layout.card_view, null);
	    		convertView=getCardRootLayout(convertView,layout);
	    	}
	    	else
	    	{
	    		Log.i("getCardView", "convertView (Old)");
	    	}
	    	return convertView;
	    }
	    
		/**
		 * Fills a normal card view for a real card index; for a position past the real cards it
		 * returns the empty card view without filling it.
		 */
		public View GetNormalCardView(View convertView,int pos)
		{
	        View layout = getCardView(convertView);
	        if(pos<gv.objAppData.getTotalCardsCount(aryCardsData))
	        {
			    //Step1. Setup No.
			    TextView tvCardNo=(TextView)layout.findViewById(R.id.tvCardNo);
			    // Shows a one-based counter over the number of entries, e.g. pos 0 of 20 entries
			    // shows "1 / 20".
			    tvCardNo.setText((pos+1)+" / "+aryCardsData.length);
			    
			    //Step2. Load Image And Setup Click Event
			    ImageView ivCard = (ImageView)layout.findViewById(R.id.ivCard);
			    try
			    {
				    ivCard.setOnClickListener(CardClick);
				    
			    	// Example entry "Cat|..." gives FirstName "Cat"; the second name is read only
			    	// for non-English language codes.
			    	String[] aryDatas=aryCardsData[pos].split("\\|");
			    	FirstName=aryDatas[0];
				    if(!LangCode.toLowerCase().startsWith("en"))
				    {
				    	int langPos=LangLib.GetLangPos(LangCode);
				    	SecondName=aryDatas[langPos];
				    }
				    // By default this yields CateID/images/cards_a/<first name>.png.
				    String FileName=CardView_OtherProc1(pos,layout,aryDatas);
				    Bitmap bm=MyTools.getBitmapFromAsset(getContext(),FileName);
				    ivCard.setImageBitmap(bm);
				    
				    //Step3.Setup English Name,and font size
				    AutofitTextView tvEng = (AutofitTextView)layout.findViewById(R.id.tvEng);
				    if(isShowFirstWord==false)tvEng.setVisibility(View.GONE);
				    tvEng.setOnClickListener(EngTextClick);
				    tvEng.setText(FirstName);
				    // Sizes come as pixels, so COMPLEX_UNIT_PX avoids scaling them a second time.
				    float engTextSize = getResources().getDimensionPixelSize(R.dimen.Name_EN_Size);
			    	tvEng.setTextSize(TypedValue.COMPLEX_UNIT_PX,engTextSize);
			    	
			    	//Step4.Setup Second Name,and font size
			    	AutofitTextView tvSecName=(AutofitTextView)layout.findViewById(R.id.tvSecName);
				    tvSecName.setVisibility(View.GONE);
				    
				    LinearLayout llSecondWord = (LinearLayout)layout.findViewById(R.id.llSecondWord);
				    // A recycled view may still hold the TWText or CNText added at index 1
				    // earlier, so it is removed before a new one is added.
				    if(llSecondWord.getChildCount()>1)
				    {
				    	llSecondWord.removeViewAt(1);
				    }
				    if(!LangCode.toLowerCase().startsWith("en"))
				    {
				    	// zh_tw codes use TWText, codes containing cn use CNText, and other
				    	// non-English codes use the plain tvSecName, sized larger for ja or ko.
				    	if(LangCode.toLowerCase().startsWith("zh_tw"))
					    {
				    		TWText twText=ProcTWText(SecondName);
					    	twText.setOnClickListener(SecTextClick);
					    	llSecondWord.addView(twText);
					    }
				    	else if(LangCode.toLowerCase().contains("cn"))
				    	{
				    		CNText cnText=ProcCNText(SecondName);
					    	cnText.setOnClickListener(SecTextClick);
					    	llSecondWord.addView(cnText);
				    	}
					    else
					    {
						    tvSecName.setVisibility(View.VISIBLE);
					    	tvSecName.setOnClickListener(SecTextClick);
						    tvSecName.setText(SecondName);
						    
						    float secTextSize=0;	
						    if(LangCode.contains("ja") || LangCode.contains("ko"))
						    {
						    	secTextSize = getResources().getDimensionPixelSize(R.dimen.Name_SEC_Size);
						    }
						    else
						    {
						    	secTextSize = getResources().getDimensionPixelSize(R.dimen.Name_EN_Size);
						    }
						    tvSecName.setTextSize(TypedValue.COMPLEX_UNIT_PX,secTextSize);
					    }
				    }
				    else
				    {
				    	tvSecName.setVisibility(View.GONE);
				    }
				    
					if(gv.vm_card.card_mode==CardMode.VisualMemory)
					{
				        // The VisualMemory key for this card is the lowercased first name.
				        String CardName=FirstName.toLowerCase();
				        if(isShowFirstWord)
				        {
				    		// Clearing any leftover reveal animation lets the visibility below
				    		// follow the stored ClickSpeech flags.
				    		tvEng.clearAnimation();
					        if(gv.vm_card.GetCardKeyValue(CardName, ClickSpeech1, false)==true)
					        {
						        tvEng.setVisibility(View.VISIBLE);
					        }
					        else
					        {
					        	tvEng.setVisibility(View.INVISIBLE);
					        }
				        }
					    if(!LangCode.toLowerCase().startsWith("en"))
					    {
				    		llSecondWord.clearAnimation();
					        Log.d("llSecondWord", "clearAnimation");
					        if(gv.vm_card.GetCardKeyValue(CardName, ClickSpeech2, false)==true)
					        {
						        llSecondWord.setVisibility(View.VISIBLE);
					        }
					        else
					        {
					        	llSecondWord.setVisibility(View.INVISIBLE);
					        }
					    }
					    // gv.vm_card sets the card image for the card's current state.
					    gv.vm_card.SetCardImage(ivCard, CardName);
					    
					    LinearLayout llCardBg = (LinearLayout)layout.findViewById(R.id.llCardBg);
				        // Cards still in the Org state get the candy background; every other state
				        // gets card_bg_2.
				        if(gv.vm_card.GetCardState(CardName)==CardImageStates.Org)
					    {
				        	llCardBg.setBackgroundResource(R.drawable.card_bg_candy);
					    }
				        else
				        {
				        	llCardBg.setBackgroundResource(R.drawable.card_bg_2);
				        }
				    }
				    //Step5.Check and play finish effect(flash and play)
				    CheckAndPlayFinishEffect(pos, layout);
				    
				    // Runs last with the split fields, after the built-in steps.
				    CardView_OtherProc2(pos,layout,aryDatas);
				}
			    catch(Exception e)
				{
			    	// Exceptions are only printed, so a malformed entry leaves a partly filled
			    	// card rather than stopping the gallery.
			    	e.printStackTrace();
				}	
	        }
	        return layout;
		}
		
	    /**
	     * The second name is split on ';' into the characters-with-phonetics part and an optional
	     * PinYin part; the menu's TW show mode picks phonetics, PinYin or plain text.
	     */
	    public TWText ProcTWText(String SecondName)
	    {
	    	String[] arySecondName=SecondName.split("\\;");
	    	String TWNames=arySecondName[0];
	    	String[] aryTWName=SplitTWNames(TWNames);
	    	String PinYinName="";
	    	if(arySecondName.length>1) PinYinName=arySecondName[1];
	    	TWText twText;
	    	if(myCardMenu.showMode_TW==ShowMode.Phonetic)
	    	{
	    		twText=new TWText(getContext(), aryTWName[0], aryTWName[1],ShowMode.Phonetic);
	    		// Phonetic text with fewer than 6 space-separated characters gets a 30-pixel left
	    		// padding.
	    		if(aryTWName[0].split("\\ ").length<6) twText.setPadding(30, 0, 0, 0);
	    	}
	    	else if(myCardMenu.showMode_TW==ShowMode.PinYin)
	    	{
	    		twText=new TWText(getContext(), aryTWName[0], PinYinName,ShowMode.PinYin);
	    	}
	    	else
	    	{
	    		twText=new TWText(getContext(), aryTWName[0], "",ShowMode.None);
	    	}
	    	return twText;
	    }
	    
	    public CNText ProcCNText(String SecondName)
	    {
	    	String[] arySecondName=SecondName.split("\\;");
	    	// Expects the second name in the form "name;pinyin", passing both parts and the menu's
	    	// CN show mode to CNText.
	    	CNText cnText=new CNText(getContext(), arySecondName[0],arySecondName[1],myCardMenu.showMode_CN);
	    	return cnText;
	    }
	    /**
	     * Splits space-separated tokens into a characters string and a phonetic string: a one-char
	     * token, or one whose default-charset byte count equals its char count, goes wholly to the
	     * first with "@" in the second; otherwise its first char goes to the first and the rest to
	     * the second.
	     */
	    String[] SplitTWNames(String TWNames)
	    {
	    	String[] aryData=TWNames.split("\\ ");
	    	String[] aryTemp={"",""};
	    	for(int i=0;i<aryData.length;i++)
	    	{
	    		if(aryData[i].length()==1 || aryData[i].getBytes().length==aryData[i].length())
	    		{
		    		aryTemp[0]+=aryData[i];
		    		aryTemp[1]+="@";
	    		}
	    		else
	    		{
		    		aryTemp[0]+=aryData[i].substring(0, 1);
		    		aryTemp[1]+=aryData[i].substring(1);
	    		}
	    		// Both outputs keep the same token count joined by single spaces; e.g. "A 天ㄊㄧㄢ"
	    		// gives "A 天" and "@ ㄊㄧㄢ" under Android's UTF-8 default.
	    		aryTemp[0]+=(i==aryData.length-1)?"":" ";
	    		aryTemp[1]+=(i==aryData.length-1)?"":" ";
	    	}
	    	return aryTemp;
	    }
	    
	    /**
	     * Builds the card image asset path from the first field and CardImagePath; pos and the
	     * view are unused here so a subclass can use them.
	     */
	    public String CardView_OtherProc1(int pos,View convertView,String[] aryCardData)
	    {
		    String FileName=aryCardData[0];
		    return gv.CateID+"/images/"+CardImagePath+"/"+FileName+".png";
	    }
	    /**
	     * Empty here; GetNormalCardView calls it last for each real card.
	     */
	    public void CardView_OtherProc2(int pos,View convertView,String[] aryCardData)
	    {
	    }
		@Override 
		public void onConfigurationChanged(Configuration newConfig) { 
			// The locale is applied again after a configuration change so the UI keeps the chosen
			// language.
			super.onConfigurationChanged(newConfig);
			LangLib.LanguageInit(this);
		}
		public int GetTotalCards()
		{
			// Real cards plus promote cards; this count drives the adapter and every last-position
			// check.
			return gv.objAppData.getTotalCardsCount(aryCardsData)+gv.AdditionCardsCount;
		}
		
		/**
		 * Pointer animation created in the card tap handler after the pulse ends.
		 */
		public Animation amHint;
		/**
		 * Shows the VisualMemory intro dialog; tapping it, Go or back cancels it, which reloads
		 * the stored card data, rebuilds the views and advances the hint 700 ms later.
		 */
		public void ShowVMHintDialog(Context c)
		{
			gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
			
    		//render Dialog
			final Dialog mDialog = new Dialog(this, R.style.NoTitleDialog);
        	mDialog.setContentView(R.layout.vm_hint);
			
    		//init dialog and grab its controls
        	LinearLayout llDialog=(LinearLayout)mDialog.findViewById(R.id.llDialog);
        	ImageView ivSpeech2=(ImageView)mDialog.findViewById(R.id.ivSpeech2);
        	Button btnGo=(Button)mDialog.findViewById(R.id.btnGo);
        	Button btnReset=(Button)mDialog.findViewById(R.id.btnReset);
        	btnGo.setPaintFlags(btnGo.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        	btnReset.setPaintFlags(btnReset.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        	// English has no second speech, so its hint image is hidden.
        	if(LangCode.toLowerCase().startsWith("en"))
        	{
        		ivSpeech2.setVisibility(View.GONE);
        	}
        	
			//Setup Listener
        	mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
					gv.vm_card.RestoreData();
				    ((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
				    new Handler().postDelayed(new Runnable() {
				 	   @Override
				 	   public void run() {
				 		   ProcFirstInHint(FIRST_IN_HINT_ADVANCE);
				 	   }
				    },700);
				    
				}
			});
        	
        	llDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
        	
        	btnGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
        	
        	btnReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					ShowResetDataConfirmDialog();
					// dismiss does not run the cancel listener, so the data reload and hint step
					// are skipped when Reset is chosen.
					mDialog.dismiss();
				}
			});
        	
        	mDialog.setCancelable(true);
        	mDialog.show();
		}
		/**
		 * The three modes of ProcFirstInHint; any value of 0 or more means check, and only ADVANCE
		 * also clicks the card.
		 */
		protected static final int FIRST_IN_HINT_HIDE = -1;
		protected static final int FIRST_IN_HINT_ADVANCE = 1;
		protected static final int FIRST_IN_HINT_CHECK = 0;
		public Animation amEngText;
		public Animation amSecText;
		
		
		/**
		 * Manages the one-time first-use pointer hints. FIRST_IN_HINT_HIDE hides all hints. A value of 0 or
		 * more acts only on card 0 in visual-memory mode while HasShowFirstInHint is unset.
		 * Returns true only when the hint still applies, meaning card 0 is no longer in its Org
		 * state.
		 */
		boolean ProcFirstInHint(int fun_id)
        {
    		boolean hintApplies=false;
    		// For English codes step 2 is removed on each call, which is why later checks treat
    		// GONE as hidden.
    		if(LangCode.startsWith("en"))
    		{	
    			ibtnHintStep2.setVisibility(View.GONE);
    		}
        	if(fun_id==FIRST_IN_HINT_HIDE)
			{	
				ibtnHintStep1.setVisibility(View.INVISIBLE);	
				ibtnHintStep3.setVisibility(View.INVISIBLE);	
				if(ibtnHintStep2.getVisibility()!=View.GONE) ibtnHintStep2.setVisibility(View.INVISIBLE);	
			
			}
    		else if(fun_id>=0 && g.getSelectedItemPosition()==0 && gv.vm_card.card_mode==CardMode.VisualMemory)
    		{	
    			// Preferences are named by gv.CateID, a different file from the one SaveData
    			// writes.
    			SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
    			boolean hasShown=settings.getBoolean("HasShowFirstInHint", false);
        		if(hasShown==false)
        		{	
				    String CardName=gv.objAppData.GetCardName(aryCardsData, g.getSelectedItemPosition(), true);
					// Once card 0 is back in Org state the first-use sequence ends: pointers are
					// hidden and HasShowFirstInHint is stored, so later calls return false until a
					// reset clears it.
					if(gv.vm_card.GetCardState(CardName)==CardImageStates.Org)
					{
						ibtnHintStep1.setVisibility(View.INVISIBLE);	
						ibtnHintStep3.setVisibility(View.INVISIBLE);	
						if(ibtnHintStep2.getVisibility()!=View.GONE) ibtnHintStep2.setVisibility(View.INVISIBLE);	
						settings.edit().putBoolean("HasShowFirstInHint", true).commit();
					}
					else
					{	
						// Only ADVANCE hides the pointers and clicks the card; CHECK just reports
						// that the hint still applies.
						if(fun_id==FIRST_IN_HINT_ADVANCE)
						{
							ibtnHintStep1.setVisibility(View.INVISIBLE);	
							ibtnHintStep3.setVisibility(View.INVISIBLE);	
							if(ibtnHintStep2.getVisibility()!=View.GONE) ibtnHintStep2.setVisibility(View.INVISIBLE);	
							
	        				//Flash Animation
		            		ImageView ivCard=(ImageView)g.getSelectedView().findViewById(R.id.ivCard);
		            		// FIRST_IN_HINT_ADVANCE simulates a card tap to replay the flash animation
		            		// that leads to the next hint step.
		            		ivCard.performClick();
						}
						hintApplies=true;
					}
        		}
    		}
    		return hintApplies;
        }
		
		/**
		 * YES resets gv.vm_card, runs the ResetVMCard hook, clears HasShowFirstInHint so the
		 * first-use hints return, and rebuilds the views; NO does nothing.
		 */
		public void ShowResetDataConfirmDialog()
		{
        	new AlertDialog.Builder(getContext())
        	    .setTitle(R.string.WarnningTitle)
        	    .setMessage(R.string.VMResetConfirmMsg)
        	    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int which) { 
				    	gv.vm_card.ResetData();
				    	ResetVMCard();
				    	SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		    			settings.edit().putBoolean("HasShowFirstInHint", false).commit();
		    			((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
        	        }
        	     })
        	    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int which) { 
        	            // do nothing
        	        }
        	     })
        	     .show();
		}
		/**
		 * Empty here; ShowResetDataConfirmDialog calls it after the stored card data is reset.
		 */
		public void ResetVMCard()
		{
		}
		
		public void CheckAndPlayFinishEffect(int pos, View layout)
	    {
			// The animation listener is registered again on each call, so the UI lock applies to
			// whatever effect starts next.
			gv.vm_card.setOnAnimationListener(vm_AnimationListener);
			String CardName = gv.objAppData.GetCardName(aryCardsData, pos, true);
			// A just-finished puzzle for this card plays one of three effects by the card's
			// first-finish and state flags, and PuzzleFinish is cleared so it plays only once.
			if(gv.PuzzleFinish==true && pos==gv.PuzzleFinish_CardIDX)
			{
			    if(gv.vm_card.FirstFinish==true)
			    {
			    	gv.vm_card.PlayFinishEffect(g,3,3);
			    	gv.vm_card.FirstFinish=false;
			    }
			    else if(gv.vm_card.GetCardState(CardName)==CardImageStates.GrayScale)
			    {
			    	gv.vm_card.PlayFinishEffect(g,2,2);
			    }
			    else //Candy!
			    {
			    	gv.vm_card.PlayFinishEffect(g,-1,-1);
			    }
				gv.PuzzleFinish=false;
			}
			else if(gv.vm_card.FirstFinish==true && CardName.equals(gv.vm_card.Latest_FirstFinish_CardName))
			{
				// Without a puzzle result, a card named as the latest first finish gets its own
				// effect once, and FirstFinish is then cleared.
				gv.vm_card.PlayFinishEffect(g,1,1);
				gv.vm_card.FirstFinish=false;
			}
	    }
			
		/**
		 * <br>Description: Check user can run speech or not.
		 * <br>See also:get the each user config.
		 * @param CardIdx
		 * @return Run speech or not
		 */
		public boolean CheckSpeechRunOrNot(int CardIdx)
		{	
			// Always true here, so only the isPlaying check gates the speech buttons.
			return true;
		}
    
		/**
		 * <br>Description: Check user can run puzzle or not.
		 * <br>See also:get the each user config.
		 * @param CardIdx
		 * @return Run puzzle or not
		 */
    
	    public boolean CheckPuzzleRunOrNot(int CardIdx)
		{
		    // Always true here; PuzzleBtnClick then launches for any card.
		    return true;
		}   
		
	    /**
		 * <br>Description: Check user can run change Pre/next card or not.
		 * <br>See also:get the each user config.
		 * @param CardIdx
		 * @return Run change or not
		 */
	    
	    public boolean CheckPreNextRunOrNot(int CardIdx)
		{
		    // Navigation is refused only while a card view is being built.
		    return !isCardRender;
		}    
		/**
		 * Handle the event when open collection activity.
		 * @param intent
		 */
	    public void StartActivity_Collection(Intent intent)
	    {
	    }
	    
	    
}
