/*
 * An activity that shows one card as a puzzle: a flip puzzle for modes 2 and 4, or a jigsaw for
 * modes 9, 12 and 20. onCreate takes the last mode from shared preferences, lets a positive
 * PuzzleMode extra override it, builds the views, wires the listeners, starts the chosen puzzle
 * and stores the mode again. The puzzle listeners play speech clips from the assets when a puzzle
 * is ready and when it is solved. After a solve, the end of the speech (or a failure to play it)
 * closes the activity after a delay. Picking another mode writes it into the intent extras and
 * reloads.
 */
package my.card.lib.activity;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.common.VM_Card2.CardImageStates;
import my.card.lib.common.VM_Card2.CardMode;
import my.card.lib.puzzle.Puzzle_Flip;
import my.card.lib.puzzle.Puzzle_Jigsaw;
import my.card.lib.puzzle.Puzzle_Mode_v2_2;

public class Puzzle extends MyActivity {
	/**
	 * Milliseconds DelayClose waits before closing; static, so one value holds for every instance.
	 */
	public static int Time_DelayClose = 800;
	public String PREF_CATE = "";


	public String[] aryCardsData;

	public Puzzle_Mode_v2_2 ctlPuzzleMode;
	public Puzzle_Flip objPuzzleFlip = null;
	public Puzzle_Jigsaw objPuzzleJigsaw = null;
	/**
	 * Defaults to 9 (the 3x3 jigsaw), then is overwritten by RestoreData and afterwards by a
	 * positive PuzzleMode extra.
	 */
	public int Puzzle_Mode = 9;
	ImageButton ibtnClose = null;
	public MediaPlayer mpSpeech1 = new MediaPlayer();
	public MediaPlayer mpSpeech2 = new MediaPlayer();
	public String PlaySoundFile_1 = "";
	public String PlaySoundFile_2 = "";
	public String FirstSpeechFilePath = "";
	public String SecSpeechFilePath = "";
	public boolean isPlaySound2 = false;
	/**
	 * When true, both the ready and the success handlers play only the second clip.
	 */
	public boolean isPlaySound2Only = false;
	public int TargetNo = 0;

	public String CardType = "a";
	public String CardName = "";

	/**
	 * Filled from app data in JigsawPuzzleSetup and passed to the jigsaw as scale_ratio and
	 * shrink_ratio.
	 */
	float puzzle_scale_ratio = 1;
	float puzzle_width_scale_ratio = 1;

	// 1 = mode enabled, 0 = mode disabled
	public int[] aryPuzzleModesEnabled = { 1, 1, 1, 1, 1 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the extras are read, so an explicit PuzzleMode extra wins over the stored
		// mode.
		RestoreData();

		Bundle bData = getIntent().getExtras();
		TargetNo = bData.getInt("CardNo");
		CardType = bData.getString("CardType");
		// 快速進入單一指定拼圖模式
		int pm = bData.getInt("PuzzleMode");
		// getInt gives 0 for a missing key, so no extra keeps the stored mode, while an extra of
		// 12 selects the 3x4 jigsaw.
		Puzzle_Mode = (pm > 0) ? pm : Puzzle_Mode;

		// Returning here skips setContentView and Init, so none of the views or listeners exist.
		if (isFroceFinishCardActivty)
			return;
		LangLib.LanguageInit(this);

		setContentView(R.layout.act_puzzle_v3);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		Init();
		ProcEvent();
		ProcPuzzle();
		// Stores the mode as InitPuzzleModes settled it, so the next launch without an extra
		// reopens the same mode.
		SaveData();

	}

	public void Init() {

		FirstSpeechFilePath = getString(R.string.SpeechFilePath_en);
		SecSpeechFilePath = getString(R.string.SpeechFilePath2);

		showBackAnimationFlag = false;

		ctlPuzzleMode = (Puzzle_Mode_v2_2) findViewById(R.id.cPuzzleMode);

		objPuzzleFlip = (Puzzle_Flip) findViewById(R.id.PuzzleFlip);
		objPuzzleJigsaw = (Puzzle_Jigsaw) findViewById(R.id.PuzzleJigsaw);
		ibtnClose = (ImageButton) findViewById(R.id.ibPuzzleClose);
		MyTools.addClickEffectToImageView(ibtnClose);

		// The second-language clip is used only when the app language id does not start with "en".
		if (LangLib.GetLanguageId(getContext()).startsWith("en"))
			isPlaySound2 = false;
		else
			isPlaySound2 = true;

		// Cards data is loaded from resources only if nothing filled it before.
		if (aryCardsData == null)
			aryCardsData = getResources().getStringArray(
					gv.Cards_Data_Array_ResId);

		CardName = gv.objAppData.GetCardName(aryCardsData, TargetNo, false);

		// Init Puzzle Modes
		InitPuzzleModes();
	}

	void InitPuzzleModes() {
		// The first ModeCount modes are enabled and the rest disabled; with five mode values and
		// ModeCount 3 the array becomes {1,1,1,0,0}.
		int ModeCount = gv.objAppData.GetSupportPuzzleModes(null, CardName, CardType);

		for (int i = 0; i < Puzzle_Mode_v2_2.aryModeValue.length; i++) {
			if (i < ModeCount) {
				aryPuzzleModesEnabled[i] = 1;
			} else {
				aryPuzzleModesEnabled[i] = 0;
			}
		}
		ctlPuzzleMode.SetPuzzleModesEnabled(aryPuzzleModesEnabled);

		// Set Default Puzzle Mode
		ctlPuzzleMode.SetPuzzleMode(Puzzle_Mode);
		// Reads the mode back from the control, so ProcPuzzle and SaveData use the mode the
		// control holds rather than the requested one.
		Puzzle_Mode = ctlPuzzleMode.PuzzleMode;
	}

	public void ProcPuzzle() {

		// A mode outside 2, 4, 9, 12 and 20 leaves both puzzle views as the layout set them and
		// starts nothing.
		switch (Puzzle_Mode) {
		// flip puzzles
		case 2:
		case 4:
			objPuzzleJigsaw.setVisibility(View.GONE);
			objPuzzleFlip.setVisibility(View.VISIBLE);
			// The flip puzzle gets its mode and speech settings before Start, which uses them.
			objPuzzleFlip.PuzzleMode = Puzzle_Mode;
			objPuzzleFlip.isPlaySound2Only = isPlaySound2Only;
			objPuzzleFlip.FirstSpeechFilePath = FirstSpeechFilePath;
			objPuzzleFlip.SecSpeechFilePath = SecSpeechFilePath;
			StartFlipPuzzle();
			break;

		// jigsaw puzzles (3x3, 3x4, 4x5)
		case 9:
		case 12:
		case 20:
			objPuzzleFlip.setVisibility(View.GONE);
			objPuzzleJigsaw.setVisibility(View.VISIBLE);
			JigsawPuzzleSetup();
			StartJigsawPuzzle();
			break;
		}

	}

	public void StartFlipPuzzle() {
		objPuzzleFlip.Start(aryCardsData, TargetNo, CardType);
	}

	public void JigsawPuzzleSetup() {
		try {

			puzzle_scale_ratio = gv.objAppData.GetPuzzleScaleRatio(null,
					CardName, CardType);

			puzzle_width_scale_ratio = gv.objAppData.GetPuzzleShrinkRatio(
					null, CardName, CardType);

			objPuzzleJigsaw.RoundCorner = 0;
			// Asset path is CateID/images/cards_<type>/<name>.png.
			String FileName = gv.CateID + "/images/cards_" + CardType + "/"
					+ CardName + ".png";
			boolean isRotateImg = false;

			Bitmap bmp = MyTools.getBitmapFromAsset(this, FileName);
			// Images shorter than 310 px are turned 90 degrees and treated as landscape, and both
			// the mode control and the jigsaw are told.
			if (bmp.getHeight() < 310) {
				isRotateImg = true;
				bmp = MyTools.RotateBitmap(bmp, 90.0F);
				ctlPuzzleMode.isLandscape = true;
				ctlPuzzleMode.RefreshUI();
				objPuzzleJigsaw.isLandscape = true;
			} else {
				objPuzzleJigsaw.isLandscape = false;
			}

			// These defaults are kept only if no case below matches; the callers reach here only
			// with 9, 12 or 20.
			int Cols = 3, Rows = 3;
			int bm_bg_resid = -1, Puzzle_Item_RoundCorner = 5;

			switch (Puzzle_Mode) {
			case 9:
				Cols = 3;
				Rows = 3;
				bm_bg_resid = R.drawable.jigsaw_puzzle_bg_3x3;
				Puzzle_Item_RoundCorner = 20;

				break;
			case 12:
				Cols = 3;
				Rows = 4;
				Puzzle_Item_RoundCorner = 15;
				// A rotated image gets the horizontal board background, otherwise the vertical
				// one.
				if (isRotateImg)
					bm_bg_resid = R.drawable.jigsaw_puzzle_bg_h;
				else
					bm_bg_resid = R.drawable.jigsaw_puzzle_bg_v;
				break;
			case 20:
				Cols = 4;
				Rows = 5;
				Puzzle_Item_RoundCorner = 10;
				if (isRotateImg)
					bm_bg_resid = R.drawable.jigsaw_puzzle_bg_h;
				else
					bm_bg_resid = R.drawable.jigsaw_puzzle_bg_v;
				break;
			}

			// The id stays -1 only when no case matched, and then a fixed fallback resource id is
			// used.
			if (bm_bg_resid > 0) {
				Bitmap bm_bg = BitmapFactory.decodeResource(getResources(),
						bm_bg_resid);
				objPuzzleJigsaw.BackgroundBitmap = bm_bg;
			} else {
				objPuzzleJigsaw.BackgroundResId = R.drawable.jigsaw_puzzle_bg_12;
			}

			// In VisualMemory mode a card whose state is Black is blackened before it is cut into
			// pieces.
			if (gv.vm_card.card_mode == CardMode.VisualMemory) {
				CardImageStates s = gv.vm_card.GetCardState(CardName
						.toLowerCase());
				if (s == CardImageStates.Black)
					bmp = MyTools.setBitmapToBlack(bmp);
			}

			objPuzzleJigsaw.isTestMode = gv.objAppData.isTestMode();
			// Separates saved progress per card and grid: card "Apple" in mode 12 gives
			// "apple:4x3".
			objPuzzleJigsaw.SaveKey = CardName.toLowerCase() + ":" + Rows
					+ "x" + Cols;
			objPuzzleJigsaw.isHintEnabled = true;
			objPuzzleJigsaw.scale_ratio = puzzle_scale_ratio;
			objPuzzleJigsaw.shrink_ratio = puzzle_width_scale_ratio;
			objPuzzleJigsaw.isAutoSize = true;
			objPuzzleJigsaw.RoundCorner = Puzzle_Item_RoundCorner;

			// Called last, after every property it depends on has been set.
			objPuzzleJigsaw.SetupPuzzle(Rows, Cols, bmp);
		} catch (Exception e) {
			// Any failure here, such as a missing asset, ends the activity.
			e.printStackTrace();
			finish();
		}
	}

	public void StartJigsawPuzzle() {
		objPuzzleJigsaw.StartPuzzle();
	}

	public void ProcEvent() {
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager
						.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				CloseActivity();
			}
		});

		ctlPuzzleMode.setOnModeChangeListener(new Puzzle_Mode_v2_2.OnModeChangeListener() {

			@Override
			public void onModeChange(int NewMode) {
				reload(NewMode);
			}
		});

		objPuzzleFlip.setOnPuzzleListener(new Puzzle_Flip.OnPuzzleListener() {

			@Override
			public void onReady() {
				// Speech(false) plays the first clip without chaining the second.
				if (isPlaySound2Only)
					Speech2();
				else
					Speech(false);
			}

			@Override
			public void onSuccess(int CardIdx) {
				ProcSuccess(CardIdx);
			}
		});

		objPuzzleJigsaw
				.setOnPuzzleListener(new my.card.lib.puzzle.Puzzle_Jigsaw.OnPuzzleListener() {

					@Override
					public void onSuccess() {
						// The jigsaw has no index of its own, so the target card's number is
						// reported.
						ProcSuccess(TargetNo);

					}

					@Override
					public void onReady() {
						// The jigsaw waits 500 ms before speaking, while the flip puzzle speaks at
						// once.
						Handler DelayHandler = new Handler();
						DelayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isPlaySound2Only)
									Speech2();
								else
									Speech(false);
							}
						}, 500);

					}

					@Override
					public void onMove(int count) {
						// Each piece move plays the turn-page sound.
						gv.mSoundManager
								.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
					}
				});

	}

	void reload(int NewPuzzleMode) {
		// Saves and disposes the jigsaw and sets CloseActivityFlag, so the onPause that follows
		// does not save a second time.
		PrepareCloseActivity();

		Bundle bData = getIntent().getExtras();
		// The new mode goes into the extras, where the reloaded onCreate reads it as a positive
		// PuzzleMode override.
		bData.putInt("PuzzleMode", NewPuzzleMode);
		getIntent().replaceExtras(bData);

		super.reload();
	}

	public void ProcSuccess(int CardIdx) {
		// Hiding close and locking the mode control keeps the user in place while the success
		// speech plays; the speech chain then closes the activity.
		ibtnClose.setVisibility(View.INVISIBLE);
		ctlPuzzleMode.setClickable(false);

		// Records the result in shared gv state for other screens and then notifies the registered
		// finish listener.
		gv.PuzzleFinishCount += 1;
		gv.PuzzleFinish_CardIDX = CardIdx;
		gv.PuzzleFinish = true;

		if (gv.vm_card != null) {
			if (gv.vm_card.card_mode == CardMode.VisualMemory) {
				gv.vm_card.SetCardKeyValue(CardName.toLowerCase(),
						VM_Card2.FinishPuzzle, true);
			}
		}

		if (gv.onPuzzleFinishListener != null)
			gv.onPuzzleFinishListener.onFinish(CardIdx);

		// Speech(true) chains the second clip after the first when isPlaySound2 is set.
		if (isPlaySound2Only)
			Speech2();
		else
			Speech(true);

	}

	/**
	 * Set once a close or reload has already saved the jigsaw.
	 */
	boolean CloseActivityFlag = false;

	void PrepareCloseActivity() {
		CloseActivityFlag = true;
		// Only the jigsaw modes have progress to save.
		if ((objPuzzleJigsaw != null)
				&& ((Puzzle_Mode == 9)
						|| (Puzzle_Mode == 12) || (Puzzle_Mode == 20))) {
			objPuzzleJigsaw.SaveData();
			objPuzzleJigsaw.Dispose();
		}
	}

	public void CloseActivity() {

		PrepareCloseActivity();

		finish();
	}

	void DelayClose() {
		Handler handlerFinish = new Handler();
		handlerFinish.postDelayed(new Runnable() {

			@Override
			public void run() {
				CloseActivity();
			}
		}, Time_DelayClose);
	}

	void Speech(final boolean isSpeech2) {
		try {
			String s = "";
			// Without an override the clip is CateID/<first speech path><lowercased card
			// name>.mp3.
			if (PlaySoundFile_1.isEmpty()) {
				s = gv.CateID + "/" + FirstSpeechFilePath
						+ CardName.toLowerCase() + ".mp3";
			} else {
				s = PlaySoundFile_1;
			}
			afd = getAssets().openFd(s);
			mpSpeech1.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();

			mpSpeech1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reset returns the player to its idle state, so a later call can give it a
					// new data source.
					mp.reset();

					if (isSpeech2 && isPlaySound2)
						Speech2();
					else {
						if (gv.PuzzleFinish)
							DelayClose();
					}

				}
			});
			mpSpeech1.prepare();
			mpSpeech1.start();
		} catch (Exception e) {
			// A missing or failing clip takes the same follow-up as a finished one, so a solved
			// puzzle still closes.
			if (isSpeech2 && isPlaySound2)
				Speech2();
			else {
				if (gv.PuzzleFinish)
					DelayClose();
			}

		}
	}

	/**
	 * This is shared by both speech methods; each closes it once its player has the clip.
	 */
	AssetFileDescriptor afd;

	void Speech2() {
		try {
			String s = "";
			// The second clip is built the same way from SecSpeechFilePath unless PlaySoundFile_2
			// names another file.
			if (PlaySoundFile_2 == "") {
				s = gv.CateID + "/" + SecSpeechFilePath
						+ CardName.toLowerCase() + ".mp3";
			} else {
				s = PlaySoundFile_2;
			}
			afd = getAssets().openFd(s);
			mpSpeech2.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();

			mpSpeech2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();

					// The second clip is always last in the chain, so after a solve its end leads
					// to the delayed close.
					if (gv.PuzzleFinish)
						DelayClose();
				}
			});
			mpSpeech2.prepare();
			mpSpeech2.start();
		} catch (Exception e) {
			if (gv.PuzzleFinish)
				DelayClose();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause released the players; a puzzle that is shown again gets new ones.
		if (mpSpeech1 == null) {
			mpSpeech1 = new MediaPlayer();
			mpSpeech2 = new MediaPlayer();
		}
		if (isFroceFinishCardActivty)
			return;
		LangLib.LanguageInit(this);
	}

	@Override
	public void onPause() {
		// Both players are released and nulled together and only guarded through mpSpeech1;
		// onResume makes new ones.
		if (mpSpeech1 != null) {
			mpSpeech1.stop();
			mpSpeech1.release();
			mpSpeech1 = null;
			mpSpeech2.stop();
			mpSpeech2.release();
			mpSpeech2 = null;
		}

		if (!isFroceFinishCardActivty) {
			if (objPuzzleFlip != null)
				objPuzzleFlip.onPause();
		}

		// Skipped after PrepareCloseActivity, which has already saved and disposed the jigsaw.
		if (!CloseActivityFlag) {
			if ((objPuzzleJigsaw != null)
					&& ((Puzzle_Mode == 9)
							|| (Puzzle_Mode == 12) || (Puzzle_Mode == 20)))
				objPuzzleJigsaw.SaveData();
		}
		super.onPause();
		Log.d("Puzzle.java", "onPause");
	}

	@Override
	public void onStop() {
		if (!isFroceFinishCardActivty) {
		}
		super.onStop();
	}

	public void RestoreData() {

		SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		// Key PuzzleMode_v3 in preferences named by CateID; the current mode is the default when
		// the key is missing.
		Puzzle_Mode = settings.getInt("PuzzleMode_v3", Puzzle_Mode);
	}

	public void SaveData() {
		SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		settings.edit().putInt("PuzzleMode_v3", Puzzle_Mode).commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 螢幕切換方向
		super.onConfigurationChanged(newConfig);
		// The language is applied again after each configuration change.
		LangLib.LanguageInit(this);
	}
}
