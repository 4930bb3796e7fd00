/*
 * Stores a rate-us flag in the preferences file named by gv.CateID and shows the rate and quit
 * dialogs. Both dialogs play the shared button sound through gv.mSoundManager and open the store
 * through MyTools.
 */
package my.card.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class Promo_Manager {
	public boolean isSupportDrawPen = true;
	public Context ctx;
	GlobalVariable gv;
	
	static Promo_Manager mPromoMgr;
	/**
	 * Creates the instance once; later calls return it and ignore their context.
	 */
	public static Promo_Manager getInstance(Context c) 
	{
		if (mPromoMgr == null){
			mPromoMgr = new Promo_Manager(c);
		}

		return mPromoMgr;
	}
	
	public Promo_Manager(Context c) {
		// Keeps the application context rather than c, so the shared instance does not hold on to
		// the caller's activity.
		ctx = c.getApplicationContext();
		gv = (GlobalVariable) c.getApplicationContext();
	}
	
	public void SaveHasRateUs() {
		SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		settings.edit().putString("HasGotoRate","YES").commit();
	}
	
	public boolean getHasRateUs() {
		SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		// An absent key reads as "NO", so this returns true only after SaveHasRateUs has run.
		String YesOrNo = settings.getString("HasGotoRate", "NO");
		return YesOrNo.equals("YES");
	}

	/**
	 * Has only a positive button; the dialog closes without action through the default cancel
	 * behavior.
	 */
	public void ShowRateDialog(final Context c){
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.Rate_Promote_Msg);

		// Add the buttons
		builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		               // User clicked OK button
		        	   gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		        	   MyTools.GotoPlayMarket(c);
		           }
		       });
		
		// Create the AlertDialog

		builder.show();		
	}
	
	/**
	 * "Yes" releases the sound pools and vm_card before quitting, "No" only dismisses the dialog,
	 * and the neutral button opens the store.
	 */
	public  void showQuitDialog(final Activity a){
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle(R.string.Exit_Msg);

		// Add the buttons
		
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		               // User clicked OK button
		        	   if (gv != null)
		        	   {
		        		   gv.mSoundManager.destroy();
		        		   gv.vm_card.destroy();
		        	   }
		        	   
		        	   MyTools.QuitApp(a);
		           }
		       });
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               // User cancelled the dialog
	        	   
	           }
	       });
		
		builder.setNeutralButton(a.getString(R.string.RateIt), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				MyTools.GotoPlayMarket(a);
			}
		});
		
		// Create the AlertDialog	
		builder.show();

		
	
	}
}
