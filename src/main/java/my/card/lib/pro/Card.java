/*
 * Adds an auto-run mode to the card screen, switched on when the launching intent's "AutoRun"
 * extra ends with "Y". In that mode the gallery selection listener and both speech completion
 * listeners report a finished step to AutoRun. AutoRun picks the next action, and DelayRun posts
 * it on mHandler as a simulated button click. The steps loop: new card, first speech, optional
 * second speech, Fun0, Fun1, then the next card. The auto-run button toggles AutoRunIsPause, which
 * every step checks; onPause forces a pause and onDestroy drops pending posts.
 */
package my.card.lib.pro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

public class Card extends my.card.lib.activity.Card {
	/**
	 * AutoRunWhich names the action DelayRun performs, and AutoRunStep names the event just
	 * finished, which AutoRun maps to the next action.
	 */
	public enum AutoRunWhich { Next, Speech1, Speech2, Fun0, Fun1 };
	public enum AutoRunStep { NextPage, FirstSpeechCompleted, SecondSpeechCompleted,
		Fun0Completed, Fun1Completed, End }; 
	/**
	 * AutoRunMode is set only in Init from the intent extra; AutoRunIsPause is true while the user
	 * has paused the sequence.
	 */
	public boolean AutoRunMode = false;
	public boolean AutoRunIsPause = false;
	
	public boolean AutoRunPauseButtonClick = false;
	public boolean AutoRunRunButtonClick = false;
	
	/**
	 * Setting either flag to false makes DelayRun skip that Fun button and advance straight to its
	 * completed step.
	 */
	public boolean isFun0SupportAutoRun = true;
	public boolean isFun1SupportAutoRun = true;
	
	/**
	 * isFroceAutoRunNext makes the next AutoRun call ignore its step, schedule Next after 3000 ms
	 * and clear itself; isForceAutoRunSpeech2 plays the second speech even when the resource
	 * language is English.
	 */
	public boolean isFroceAutoRunNext = false;
	public boolean isForceAutoRunSpeech2 = false;

	public ImageButton ibtnAutoRun = null;
	public Handler mHandler;
	public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Pro = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( isFroceFinishCardActivty ){
		}
	}

	@Override
	public void Init() {
		setContentView(R.layout.act_card);
		super.Init();
		
		myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
		ibtnAutoRun=(ImageButton)findViewById(R.id.ibtnAutoRun);
		mHandler = new Handler();
		
		Bundle b = getIntent().getExtras();
		// Main.AutoRun passes "Y", which satisfies the endsWith check.
		String AutoRun = b.getString("AutoRun");
		if( AutoRun!=null && AutoRun.endsWith("Y") ){
			AutoRunMode=true;
			myCardMenu.Visibleable = false;
			isMyDrawEnabled = false; //這行呼叫後就不會再執行卡片的 draw 事件
		}
	}
	
	
	@Override
	public void ProcEvent() {
		super.ProcEvent();
		// The base GallerySelected runs first, then a running auto-run restarts its sequence at
		// NextPage for the newly selected card.
		GallerySelected_Pro = new EcoGalleryAdapterView.OnItemSelectedListener() {
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view,int pos, long id) {
				GallerySelected.onItemSelected(parent, view, pos, id);

				if (AutoRunMode&& !AutoRunIsPause) {
					// 切換圖卡時, 停止所有播音
					if (mpSpeech1.isPlaying()) {
						mpSpeech1.stop();
						mpSpeech1.reset();
					}
					if (mpSpeech2.isPlaying()) {
						mpSpeech2.stop();
						mpSpeech2.reset();
					}

					AutoRun(AutoRunStep.NextPage);
				}
			}
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {}
		};
		g.setOnItemSelectedListener(GallerySelected_Pro);
		
		// Each speech listener runs the base completion handler before advancing, and only
		// advances while running.
		mpSpeech1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Speech1_CompletionListener.onCompletion(mp);
				
				if (AutoRunMode&& AutoRunIsPause == false) {
					AutoRun(AutoRunStep.FirstSpeechCompleted);
				}	
			}
        });

		mpSpeech2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Speech2_CompletionListener.onCompletion(mp);
				
				if (AutoRunMode&& AutoRunIsPause == false) {
					AutoRun(AutoRunStep.SecondSpeechCompleted);
				}	
			}
        });
		
		ibtnAutoRun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the handler drops any pending DelayRun post, so no scheduled click
				// fires after the toggle.
				if (mHandler != null)
					mHandler.removeCallbacksAndMessages(null);
				
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				AutoRunIsPause = !AutoRunIsPause;

				// The gallery is swipeable only while paused; the adapter refresh lets card views
				// pick up the new pause state.
				g.isEnabled=AutoRunIsPause; 
				((ViewAdapter)g.getAdapter()).notifyDataSetChanged();
				
				//暫停 TTS 聲音
				if (mpSpeech1.isPlaying()) {
					mpSpeech1.stop();
					mpSpeech1.reset();
				}
				if (mpSpeech2.isPlaying()) {
					mpSpeech2.stop();
					mpSpeech2.reset();
				}
								
				int pos = g.getSelectedItemPosition();
				UpdateFunBar(pos);
				
				onAutoRunButtonClick();
				
				// Pausing shows the card menu; resuming hides it and restarts at NextPage, which
				// plays the first speech of the current card after 1000 ms.
				if (AutoRunIsPause) {
					AutoRunPauseButtonClick = true;
					
					myCardMenu.Visibleable = true;
					CardMenuVisible(pos);
					
					SetCardMenuState(false,false);
				} else {
					myCardMenu.Visibleable = false;
					CardMenuVisible(pos);
					
					AutoRunPauseButtonClick = false;
					AutoRunRunButtonClick = true;
					
					AutoRun(AutoRunStep.NextPage);
				}
			}
		});
	}
	
	/**
	 * Hook called after the pause state flips and the fun bar updates, but before the menu
	 * changes; it does nothing here.
	 */
	public void onAutoRunButtonClick() { ///子類別可以實作出自己的方法
	}
	
	@Override
	public void UpdateFunBar(int pos) {
		super.UpdateFunBar(pos);
		
		// While paused, navigation and speech buttons show with a play icon; while running they
		// are hidden, leaving the pause icon as the only control. A GONE second-speech button
		// stays GONE so it keeps taking no space.
		if (AutoRunMode) {
			if (AutoRunIsPause) {
				ibtnPrev.setVisibility(View.VISIBLE);			
				ibtnNext.setVisibility(View.VISIBLE);
				ibtnSpeechEng.setImageResource(R.drawable.speech_b);
				ibtnSpeechSec.setImageResource(R.drawable.speech_o);
				ibtnAutoRun.setImageResource(R.drawable.play);
			} else {
				ibtnPrev.setVisibility(View.INVISIBLE);
				ibtnNext.setVisibility(View.INVISIBLE);
				ibtnSpeechEng.setVisibility(View.INVISIBLE);
				if (ibtnSpeechSec.getVisibility()!=View.GONE)
					ibtnSpeechSec.setVisibility(View.INVISIBLE);
				ibtnAutoRun.setImageResource(R.drawable.pause);
			}
			ibtnPuzzle.setVisibility(View.GONE);
			ibtnAutoRun.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void CardView_OtherProc2(int pos, View convertView,String[] aryCardData) {
		// Card views can be clicked only while paused; the second-language views are included only
		// when LangCode does not start with "en".
		if (AutoRunMode) {
			// 卡片点不下去, 必需把 clickable 设定成跟 enabled 一样
			ImageView ivCard = (ImageView) convertView.findViewById(R.id.ivCard);
			AutofitTextView tvEng = (AutofitTextView) convertView.findViewById(R.id.tvEng);
			AutofitTextView tvSecName = (AutofitTextView) convertView.findViewById(R.id.tvSecName);
			LinearLayout llSecondWord = (LinearLayout) convertView.findViewById(R.id.llSecondWord);
			
			ivCard.setClickable(AutoRunIsPause);
			tvEng.setClickable(AutoRunIsPause);
			
			if (!LangCode.toLowerCase().startsWith("en")) {
				tvSecName.setClickable(AutoRunIsPause);
				MyTools.SetClickableToViewGroup(llSecondWord,AutoRunIsPause);				
			}
		}
	}
	
	/**
	 * Example with an English resource language and neither Fun button visible: NextPage gives
	 * Speech1 after 1000 ms; on completion, Fun0 after 300 ms; Fun0 falls through to Fun1 after
	 * 100 ms; Fun1 falls through to Next after 2000 ms. That is 3400 ms of delay plus the speech
	 * time per card.
	 */
	public void AutoRun(AutoRunStep step) {		
		g.isEnabled=AutoRunIsPause;
			
		if( !AutoRunIsPause ){ //自動播放中
			if( isFroceAutoRunNext ){ ///強迫直接切換下一張
				isFroceAutoRunNext = false;
				DelayRun(AutoRunWhich.Next, 3000);
			} else {
				switch( step ){
					case NextPage: //切換下一張後, 開始播"單字"
						DelayRun(AutoRunWhich.Speech1, 1000);
						break;
							
					case FirstSpeechCompleted: //"單字"播完後, 若不為英文介面, 則開始播"單字第二語言"
						// The check uses the app's resource language from LangLib, not the
						// LangCode field used for clickability.
						if( LangLib.GetResLangCode(getContext()).startsWith("en") && !isForceAutoRunSpeech2 ){
							DelayRun(AutoRunWhich.Fun0, 300);
						} else {
							DelayRun(AutoRunWhich.Speech2, 1000);
						}
						break;
								
					case SecondSpeechCompleted: ///"單字第二語言"播完後
						DelayRun(AutoRunWhich.Fun0, 300);
						break;
							
					case Fun0Completed:
						DelayRun(AutoRunWhich.Fun1, 100);
						break;
							
					case Fun1Completed:
						DelayRun(AutoRunWhich.Next, 2000);
						break;
				}
			}
		}
	}
	
	public void DelayRun(final AutoRunWhich which, long delay){
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The pause flag is read again when the post fires, so a pause set after posting
				// suppresses the action.
				if (!AutoRunIsPause) {
					switch( which ){
						case Next: ibtnNext.performClick(); break;
						case Speech1: ibtnSpeechEng.performClick(); break;
						case Speech2: ibtnSpeechSec.performClick(); break;
						case Fun0: {
							// The Fun buttons are looked up in the gallery's currently selected
							// view at run time, not when the post was made.
							ImageButton ibFun0 = ((ImageButton)(g.getSelectedView().findViewById(R.id.ibFun0)));
							if( isFun0SupportAutoRun && ibFun0.getVisibility()==View.VISIBLE ){
								ibFun0.performClick();
							} else { AutoRun(AutoRunStep.Fun0Completed); }
							break;
						}
						case Fun1: {
							ImageButton ibFun1 = ((ImageButton)(g.getSelectedView().findViewById(R.id.ibFun1)));
							if( isFun1SupportAutoRun && ibFun1.getVisibility()==View.VISIBLE ){
								ibFun1.performClick();
							} else { AutoRun(AutoRunStep.Fun1Completed);	}
							break;
						}
					}
					
					AutoRunRunButtonClick = false;
				}
			}
		}, delay);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing goes through the button's click path, so pending posts are cleared and speech is
		// stopped; the user must tap to resume.
		if( AutoRunMode && !AutoRunIsPause ){
			ibtnAutoRun.performClick();
		}
	}
	
	@Override
	public void onDestroy() {
		// Pending runnables are removed before the handler is nulled so none fires after destroy.
		mHandler.removeCallbacksAndMessages(null);
		mHandler=null;
		super.onDestroy();
	}
}
