/*
 * Adds an auto-run launch button and an app-bar visibility toggle to the main screen. The auto-run
 * button opens the card activity at the seek bar's current page with "AutoRun" set to "Y". The
 * toggle flips MyAppBarSwitch, saves it in the SharedPreferences file named by gv.CateID, and
 * shows or hides gv.myAppBar. RestoreData reads the saved value back.
 */
package my.card.lib.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;

public class Main extends my.card.lib.activity.Main {
	Button  btnAutoRun=null;
	ImageButton ibMyAppBarSwitch = null;
	
	//--- 專屬於 Main Activity 的 Share Preferences 變數 PREF_XXX ----------------
	boolean MyAppBarSwitch=false;
	/**
	 * Stored per category, since the preferences file name is gv.CateID.
	 */
	public static final String PREF_MYAPPBAR_SWITCH = "MyAppBarSwitch";
	//-------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void Init() {
		setContentView(R.layout.act_main);
		super.Init();
		
		gv.vm_card.card_mode=VM_Card2.CardMode.Normal; ///預設到卡片列表瀏覽時
	  
		btnAutoRun=(Button)findViewById(R.id.btnAutoRun);
		ibMyAppBarSwitch=(ImageButton)findViewById(R.id.ibMyAppBarSwitch);
		
		//btnAutoRun 加上按下/彈起的閃爍效果
		MyTools.addClickEffectToView(btnAutoRun);
	}
	
	@Override
	public void RestoreData() {
		super.RestoreData();
		SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		// Defaults to false, so the bar stays hidden until the user turns it on.
		MyAppBarSwitch=settings.getBoolean(PREF_MYAPPBAR_SWITCH,false); //利用這個變數控制 My App Bar show/hide
		UpdateMyAppBar();
	}

	
	void UpdateMyAppBar() {
		// GONE rather than INVISIBLE, so the hidden bar takes no layout space.
		gv.myAppBar.setVisibility(MyAppBarSwitch ? View.VISIBLE : View.GONE);
	}
	
	
	@Override
	public void InitAnim() {
		super.InitAnim();
		
		// The slide-in runs here only for the main activity, but onResume applies it on every
		// resume.
		if (isMainActivity) 
			btnAutoRun.setAnimation(aSlideInLeft);
	}
	
	@Override
	public void DoMHouseClick() {
		super.DoMHouseClick();
	}


	@Override
	public void ProcEvent() {
		super.ProcEvent();
		
		View.OnClickListener AutoRunBtnClick = new View.OnClickListener(){
    		public void onClick(View view) {
        		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        		AutoRun();
        	}
        };
        
        ibMyAppBarSwitch.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
    			MyAppBarSwitch=!MyAppBarSwitch;
    			
    			//儲存到 Shared Preferences
    			SharedPreferences settings=getSharedPreferences(gv.CateID, MODE_PRIVATE);
    			// commit writes synchronously, so the value is stored before the bar is updated.
    			settings.edit().putBoolean(PREF_MYAPPBAR_SWITCH, MyAppBarSwitch).commit();
    			
    			UpdateMyAppBar();
        	}
		});      
        
        btnAutoRun.setOnClickListener(AutoRunBtnClick);
	}
	
	public void AutoRun(){
		// The card mode is reset to Normal before launch. PageNo is the seek bar progress, so
		// auto-run starts at the page being viewed.
		gv.vm_card.card_mode=VM_Card2.CardMode.Normal;
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("PageNo",sbPages.getProgress());
		bundle.putString("AutoRun", "Y");
		intent.putExtras(bundle);
		
		StartActivity_Card(intent);
		overridePendingTransition(
				R.anim.slide_in_right2,
				R.anim.slide_out_left2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		btnAutoRun.setAnimation(aSlideInLeft);
	}
}
