/*
 * Runs the start screen for one card category: it builds the views, restores the saved page into a
 * seek bar, plays entrance animations and sounds, and routes button presses to a mode dialog, a
 * menu, a rating prompt or launch hooks. onCreate calls Init, InitAnim, ProcEvent and RunStartAnim
 * in that order; Init must come first because the others use the views it looks up, and
 * UpdateSoundEffectUI writes to the gv.vm_card it creates. Page index, language code and version
 * code are saved on pause, and the page index is read back on resume, all in SharedPreferences
 * named by gv.CateID. StartActivity_Card and StartActivity_Collection are empty here, so opening
 * another screen depends on a subclass overriding them.
 */
package my.card.lib.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.UserNotify;
import my.card.lib.common.VM_Card2;
import my.card.lib.dialog.MainMenu;
import my.card.lib.myappbar.MyAppBar;

public class Main extends MyActivity {
	public ImageView ivLogo = null;
	public LinearLayout llLogo = null;
	public Button btnMain = null;
	public Spinner spLanguage = null;
	public TextView tvPageInfo = null;
	public SeekBar sbPages = null;
	public Animation aSlideInLeft;
	public Animation aSlideInRight;
	public Animation aSlideOutLeft;
	public Animation aSlideOutRight;
	public Animation aSlideInUp;
	public Animation aSlideOutUp;
	public UserNotify objUserNotify;
	/**
	 * The first selection callback only sets this flag, so the callback that follows the
	 * setSelection call in Init does not reload the screen; every later selection reloads it.
	 */
	public boolean RunLangSelectFlag = false;
	public ImageButton ibtnMenu = null;
	public ImageButton ibtnSoundEffect = null;
	public ImageButton ibtnMHouse = null;
	public ImageButton ibtnList = null;
	// Cfg
	public boolean isShowModeDialog = true; // 是否顯示模式選擇 Dialog

	public boolean isSaveLangCode = true; // 是否儲存選擇的語言代碼
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; InitAnim and RunStartAnim do nothing unless this is true.
		isMainActivity = true;
		super.onCreate(savedInstanceState);

		LangLib.LanguageInit(this);

		setContentView(R.layout.act_main);
		
		Init();
		InitAnim();
		ProcEvent();
		RunStartAnim();
		
         // Once the card model reports at least one finish, the first-in hint is recorded as
         // already shown for this category; with a count of zero nothing is written.
         if(gv.vm_card!=null)
         {
        	 int cnt = gv.vm_card.GetVMCardFinishCount();
        	 if(cnt>0)
        	 {
    			SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
    			settings.edit().putBoolean("HasShowFirstInHint", true).commit();
        	 }
         }
	}

	/**
	 * The start sound is delayed 700 ms, while the animations are posted with zero delay, so they
	 * run on a later pass of the message loop after onCreate returns rather than inline. The three
	 * animations were attached to views in InitAnim, and starting one starts it on every view
	 * sharing it.
	 */
	void RunStartAnim() {
		if (isMainActivity) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);
				}
			}, 700);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					aSlideInLeft.start();
					aSlideInRight.start();
					aSlideInUp.start();
				}
			}, 0);
		}
	}

	
	/**
	 * Empty hook called by GoInto with the PageNo extra; nothing opens until a subclass overrides
	 * it.
	 */
	public void StartActivity_Card(Intent intent)
	{
	}

	/**
	 * Empty hook called by the list button with a no-animation intent.
	 */
	public void StartActivity_Collection(Intent intent)
	{
	}
	
	
	public void Init() {
		objUserNotify = new UserNotify(this);
		{
			 // Built from the application context and restored at once, before UpdateSoundEffectUI
			 // at the end of Init writes its sound flag.
			 gv.vm_card = new VM_Card2(this.getApplicationContext());
        	 gv.vm_card.RestoreData();
		}

		sbPages = (SeekBar) findViewById(R.id.sbPages);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		btnMain = (Button) findViewById(R.id.btnMain);
		ibtnList = (ImageButton) findViewById(R.id.ibtnList);
		spLanguage = (Spinner) findViewById(R.id.spLanguage);
		tvPageInfo = (TextView) findViewById(R.id.tvPageInfo);
		llLogo = (LinearLayout) findViewById(R.id.llLogo);
		ibtnMenu = (ImageButton) findViewById(R.id.ibtnMenu);
		ibtnSoundEffect = (ImageButton) findViewById(R.id.ibtnSoundEffect);
		ibtnMHouse = (ImageButton) findViewById(R.id.ibtnMHouse);
		gv.myAppBar = (MyAppBar) findViewById(R.id.myAppBar);
		
		
		MyTools.addClickEffectToView(btnMain);
		MyTools.addClickEffectToImageView(ibtnList);
		MyTools.addClickEffectToImageView(ibtnMenu);
		MyTools.addClickEffectToImageView(ibtnMHouse);
		
		{
			// The app bar stays hidden but is still started, with a new-version check enabled.
			gv.myAppBar.setVisibility(View.GONE);
			gv.myAppBar.MyAppBarPage = getString(R.string.MyAppBarPage);
			gv.myAppBar.CheckNewVersion = true;
			gv.myAppBar.Start();
		}
		
		TextView tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
		tvAppVersion.setText("Ver " + MyTools.GetAppVerStr(this));
		
		{
			String[] aryLanguages = this.getResources().getStringArray(R.array.LanguageNames);
			ArrayList<String> lst = new ArrayList<String>();
			lst.addAll(Arrays.asList(aryLanguages));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, lst);

			spLanguage.setAdapter(adapter);

			int idxLang = LangLib.GetLangIdx(getContext());
			// A result of -1 means the current language was not found in the list.
			if (idxLang == -1) // fall back to the first language
				idxLang = 0;
			spLanguage.setSelection(idxLang);
		}

		
		// The card list is the string array named "cards_data_" plus the category id; the seek bar
		// runs from 0 to count minus 1. With 20 entries the max is 19 and the label reads page 1
		// of 20.
		int ResId = MyTools.getResourceIdByName(this, "array", "cards_data_" + gv.CateID);
		String[] CardDatas = this.getResources().getStringArray(ResId);
		int Count = CardDatas.length;
		sbPages.setMax(Count -1);
		Log.d("Init", "CateID:" + gv.CateID + " Max:" + Count);
		
		// Shows 1-based numbers: progress 0 with max 19 gives "1" and "20".
		String temp = String.format(getString(R.string.PageInfo), "" + (sbPages.getProgress()+1), "" + (sbPages.getMax()+1));
		tvPageInfo.setText(temp);

		UpdateSoundEffectUI();
	}

	public void InitAnim() {
		if (isMainActivity) {
			aSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			aSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			aSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			aSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			aSlideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
			aSlideOutUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

			// Fill-after keeps each view at the animation's end position instead of snapping back.
			aSlideInLeft.setFillAfter(true);
			aSlideInRight.setFillAfter(true);
			aSlideOutLeft.setFillAfter(true);
			aSlideOutRight.setFillAfter(true);
			aSlideInUp.setFillAfter(true);
			aSlideOutUp.setFillAfter(true);

			// Several views share one Animation object, so they move together when it starts. The
			// house button only joins the slide-in while it is visible.
			ibtnMenu.setAnimation(aSlideInLeft);
			ibtnSoundEffect.setAnimation(aSlideInLeft);
			if (ibtnMHouse.getVisibility() == View.VISIBLE) {
				ibtnMHouse.setAnimation(aSlideInLeft);
			}
			btnMain.setAnimation(aSlideInLeft);
			ibtnList.setAnimation(aSlideInRight);
			spLanguage.setAnimation(aSlideInRight);
			llLogo.setAnimation(aSlideInUp);
		}
	}
	public void GoInto()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// PageNo is the zero-based seek bar position, not the 1-based number shown in the label.
		bundle.putInt("PageNo", sbPages.getProgress());
		intent.putExtras(bundle);
		StartActivity_Card(intent);
		
		// Called after the start hook so it applies to the transition the hook begins.
		overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
		
	}

	public void ProcEvent() {
		View.OnClickListener MainBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				
				ProcGoInto();
			}
		};

		final View.OnClickListener ListBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				StartActivity_Collection(intent);
				
			}
		};

		MenuBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

				MainMenu mm = new MainMenu(getContext());

				// The pro item is hidden when this is already the pro build or no pro build
				// exists.
				if (isProVersion() || !HasProVersion) {
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.ProVersion);
				}

				if (gv.UpdateFlag == false)
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Update);

				// Example: 10 puzzles plus 5 clicks is 15, so More Apps is hidden; 10 plus 6 is 16
				// and it shows.
				if (gv.PuzzleFinishCount + gv.ClickSpeechCount < 16) // 若點答案或完成拼圖累計少於16次時不顯示
					mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.MoreApps);
				
				mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Settings); // 隱藏 Settings

				mm.ShowMainMenuDialog();
				

			}
		};

		View.OnClickListener SoundEffectBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is flipped before the click sound plays, so that call already sees the
				// new setting; UpdateSoundEffectUI then copies it to the card model and swaps the
				// icon.
				gv.mSoundManager.isSoundTurnedOff = !gv.mSoundManager.isSoundTurnedOff;
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				UpdateSoundEffectUI();
			}
		};

		MHouseBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				DoMHouseClick();

			}
		};

		MHouseBtnLongClick = new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {
				DoMHouseLongClick();
				// Returning false leaves the long press unconsumed, so the house button's click
				// listener can still run when the finger lifts.
				return false;
			}
		};

		SeekBar.OnSeekBarChangeListener SeekBarChange = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Reads the seek bar directly rather than the progress argument; both give the
				// same value, and the label updates for both user drags and setProgress in
				// RestoreData.
				String temp = String.format(getString(R.string.PageInfo), "" + (sbPages.getProgress()+1), "" + (sbPages.getMax()+1));
				tvPageInfo.setText(temp);
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};

		AdapterView.OnItemSelectedListener spinnerListenerLanguages = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
				if (RunLangSelectFlag == true) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					reload();
				} else
					RunLangSelectFlag = true;
			}

			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};

		View.OnTouchListener spLanguageTouchListener = new View.OnTouchListener() {

			public boolean onTouch(final View v, final MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)

				{
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				}

				// Returning false lets the spinner handle the touch itself and open its dropdown;
				// this listener only adds the press sound on touch down.
				return false;
			}
		};

		btnMain.setOnClickListener(MainBtnClick);
		sbPages.setOnSeekBarChangeListener(SeekBarChange);

		spLanguage.setOnItemSelectedListener(spinnerListenerLanguages);
		spLanguage.setOnTouchListener(spLanguageTouchListener);

		ibtnMenu.setOnClickListener(MenuBtnClick);
		ibtnSoundEffect.setOnClickListener(SoundEffectBtnClick);
		ibtnMHouse.setOnClickListener(MHouseBtnClick);
		ibtnMHouse.setOnLongClickListener(MHouseBtnLongClick);
		ibtnList.setOnClickListener(ListBtnClick);

	}

	public void DoMHouseClick() {
		gv.objPromoMgr.ShowRateDialog(this);
	}

	public View.OnClickListener MenuBtnClick, NormalModeBtnClick, VMModeBtnClick, MHouseBtnClick;
	public View.OnLongClickListener MHouseBtnLongClick;

	public void DoMHouseLongClick() {

		SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		// A long press only records the rating flag for this category without opening the rating
		// dialog.
		settings.edit().putString("HasGotoRate", "YES").commit();
	}

	public void UpdateSoundEffectUI() {
		// Keeps the card model's sound flag in step with the sound manager every time the icon is
		// refreshed.
		gv.vm_card.isSoundTurnedOff = gv.mSoundManager.isSoundTurnedOff;
		if (gv.mSoundManager.isSoundTurnedOff) {
			ibtnSoundEffect.setImageResource(R.drawable.sound_effect_off);
		} else {
			ibtnSoundEffect.setImageResource(R.drawable.sound_effect_on);
		}
	}

	@Override
	public void onResume() {
		objUserNotify.DoNotify();
		// Animations are reattached on every resume so the slide-in can run again after returning
		// from another screen.
		btnMain.setAnimation(aSlideInLeft);
		ibtnList.setAnimation(aSlideInRight);
		spLanguage.setAnimation(aSlideInRight);
		llLogo.setAnimation(aSlideInUp);

		super.onResume();
		// Runs after the views exist, so the clamp in RestoreData sees the max set in Init.
		RestoreData();
		LangLib.LanguageInit(this);

		if (gv.myAppBar != null) {
			// Refreshes an app bar that loaded earlier; otherwise its start is retried.
			if (gv.myAppBar.LoadSuccessed)
				gv.myAppBar.Refresh();
			else
				gv.myAppBar.Start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SaveData();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void RestoreData() {

		SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);

		int position = settings.getInt("CurrentCardIndex", 0);
		// Clamps a stored index past the current card count: a saved 25 with max 19 becomes 19.
		if (position > sbPages.getMax())
			sbPages.setProgress(sbPages.getMax());
		else {
			sbPages.setProgress(position);

		}

		// These counts feed the More Apps rule in the menu.
		gv.PuzzleFinishCount = settings.getInt("PuzzleFinishCount", 0);
		gv.ClickSpeechCount = settings.getInt("ClickSpeechCount", 0);
	}

	public void SaveData() {
		int idx = 0;

		idx = sbPages.getProgress();
		SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		settings.edit().putInt("CurrentCardIndex", idx).commit();

		if (isSaveLangCode) {
			// The selected position indexes MyLanguageCodes, so that array must list codes in the
			// same order as LanguageNames in the spinner.
			idx = spLanguage.getSelectedItemPosition();
			String[] aryLangCodes = this.getResources().getStringArray(R.array.MyLanguageCodes);
			settings.edit().putString("AppLangCode", aryLangCodes[idx]).commit();
		}

		// Stores the running version code on every pause.
		settings.edit().putInt("CurAppVerCode", MyTools.GetAppVerCode(this)).commit();
	}

	@Override
	public void reload() {
		finish();
		startActivity(getIntent());
	}

	/**
	 * Tapping the dialog's outer layout cancels it, and the cancel listener plays the enter sound;
	 * choosing a mode sets the card mode, dismisses without calling the cancel listener, and then
	 * goes into the cards.
	 */
	public void ShowModeDialog() {
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
		final Dialog mDialog = new Dialog(this, R.style.NoTitleDialog);
		mDialog.setContentView(R.layout.mode_dialog);
		// no dimming behind the dialog
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		LinearLayout llDialog = (LinearLayout) mDialog.findViewById(R.id.llDialog);
		LinearLayout llNormalMode = (LinearLayout) mDialog.findViewById(R.id.llNormalMode);
		LinearLayout llVMMode = (LinearLayout) mDialog.findViewById(R.id.llInteractiveMode);

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
			}
		});

		llDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.cancel();
			}
		});

		llNormalMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				gv.vm_card.card_mode = VM_Card2.CardMode.Normal;
				mDialog.dismiss();
				GoInto();
			}
		});

		llVMMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;
				mDialog.dismiss();
				GoInto();
			}
		});

		mDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the chosen language after any configuration change, since this activity
		// handles the change itself without being recreated.
		LangLib.LanguageInit(this);
	}
	
	
	/**
	 * The main button goes through the mode dialog when isShowModeDialog is true; otherwise it
	 * opens the cards directly with the card mode left unchanged.
	 */
	public void ProcGoInto()
	{
		if (isShowModeDialog) {
			ShowModeDialog();
		} else {
			GoInto();
		}
	}
}
