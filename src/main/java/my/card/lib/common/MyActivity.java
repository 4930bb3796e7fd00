/*
 * Base activity for the app's screens. onCreate quits the app when a non-main activity starts
 * before the card list resource id is set; otherwise it caches the configuration and display and
 * keeps the screen on. onResume refreshes the category id. A back press shows a quit dialog on the
 * main activity, and elsewhere closes the screen with a sound and a slide transition. Subclasses
 * pick the behavior through isMainActivity and showBackAnimationFlag.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyActivity extends Activity {
    public static final String PREF_LANGUAGE = "AppLangCode";
    public static final String PREF_SOUNDEFFECT = "Sound_Effect";
    public static final String PREF_SOUND_VOLUME = "Sound_Volume";
    public static final String PREF_CURRCARDINDEX = "CurrentCardIndex";
    public static final String PREF_FIRSTRUN = "First_Run";

    /**
     * Menu item ids are counted up from Menu.FIRST so that each one is distinct.
     */
    public static final int aboutBtnID = Menu.FIRST;
    public static final int proBtnID = Menu.FIRST + 1;
    public static final int exitBtnID = Menu.FIRST + 2;
    public static final int moreBtnID = Menu.FIRST + 3;
    public static final int shareBtnID = Menu.FIRST + 4;
    public static final int updateBtnID = Menu.FIRST + 5;

    public GlobalVariable gv;

    /**
     * Set when onCreate quits the app, so that onResume leaves gv alone.
     */
    public boolean isFroceFinishCardActivty = false;
    public boolean HasProVersion = false;
    public boolean isMainActivity = false;
    public boolean showBackAnimationFlag = true;

    public Configuration config;
    public Display display;
    public Context getContext() {
        return this;
    }

    public boolean isProVersion() {
        return getPackageName().toLowerCase().contains(".pro");
    }

    public void reload() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.e("MyActivity", "onCreate");
        super.onCreate(savedInstanceState);
        gv = (GlobalVariable) getApplication();

        // isMainActivity is read here, so a subclass must set it before super.onCreate runs, e.g.
        // in a field initializer; a non-main activity that starts while the id is still 0 exits.
        if (!isMainActivity && (gv == null || gv.Cards_Data_Array_ResId == 0)) {
            isFroceFinishCardActivty = true;
            MyTools.QuitApp(this);
        } else {
            config = getResources().getConfiguration();
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Hardware volume keys then adjust the music stream while this screen is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public void onResume() {
        Log.e("MyActivity", "onResume");
        super.onResume();
        if (!isFroceFinishCardActivty) {
            // Reading the category id from the resource on every resume resets any value other
            // code assigned in the meantime.
            gv.CateID = getString(R.string.cid);
            Log.e("onResume", "CateID:" + gv.CateID);
        }
    }

    @Override
    public void onPause() {
        Log.e("MyActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e("MyActivity", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("MyActivity", "onDestroy");
        super.onDestroy();
    }


    int saveRingerMode= AudioManager.RINGER_MODE_NORMAL;


    @Override
    public void onBackPressed() {

        if (isMainActivity) {
            // This branch never finishes the activity itself; leaving goes through the promo
            // manager's quit dialog.
            gv.objPromoMgr.showQuitDialog(this);

        } else {
            super.onBackPressed();
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
            if (showBackAnimationFlag)
                overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);
        }
    }
}
