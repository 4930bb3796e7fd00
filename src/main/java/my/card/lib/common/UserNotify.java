/*
 * Fetches a notice for this app's package from a web page, stores it in preferences, and shows a
 * dialog or launches another app according to its fields. DoNotify fetches the notice when online
 * and otherwise uses the stored one. GetData extracts the notice on a worker thread, splits it on
 * ";" into aryData, saves it and posts COMPLETE, so CheckNotify runs on the handler's thread.
 * CheckNotify, ShowDialog and Uninstall read aryData by index: 1 is the mode, 2 the cancelable
 * flag, 3 the title, 4 the message, 5 the button text and 6 a package name.
 */
package my.card.lib.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class UserNotify {
	Context mContext;
	GlobalVariable gv;
	
	static final String PREF_NEWPACKAGEINFO = "NEW_PACKAGE_INFO";
	public String NewPackageInfo = "";
	public String UserNotifyPath = "";
	String DataPath = "";
	private boolean isLoading = false;
	
	public UserNotify(Context c) {
		mContext = c;
		gv = (GlobalVariable) mContext.getApplicationContext();
		
		RestoreData();
	}
	
	public void DoNotify(){
		
		if (MyTools.isInternetConnected(mContext)){
			GetNotifyData();
		}
		else
		{
			CheckNotify();
		}
	}
	
	public void GetNotifyData(){
		// The URL is MyAppBarPath, then UserNotifyPath or the default User_Notify_Path when it is
		// empty, then "/" and MyAppBarPage.
		DataPath = mContext.getString(R.string.MyAppBarPath) + 
			(UserNotifyPath.equals("") ? mContext.getString(R.string.User_Notify_Path) : UserNotifyPath) + "/" + 
			mContext.getString(R.string.MyAppBarPage);
		GetData();
	}

	
	
    private String[] aryData;
	/**
	 * Mode "Z" always shows the dialog. Mode "Y" with 7 or more fields runs the named app and
	 * exits when it is installed, and shows the dialog otherwise. Mode "Y" with 5 or 6 fields
	 * shows the dialog, and any other mode does nothing.
	 */
	public void CheckNotify(){
		if (NewPackageInfo.equals("")) return;
		if (aryData[1].equals("Z")){
			ShowDialog();
		}
		else if (aryData[1].equals("Y")){
			if (aryData.length > 6) {
			
				String NewPackageName = aryData[6];
				//检查此包名是否存在
				if (MyTools.CheckAppExist(mContext, NewPackageName)){
						
					MyTools.RunApp(mContext, NewPackageName);
					System.exit(0);
						
				} else {
					ShowDialog();	
				}
			}
			else if (aryData.length >= 5)
				ShowDialog();
		}
	}
	
	public void Uninstall(){
		String NewPackageName = aryData[6];
		// The last intent passed to startActivities ends up on top, so the uninstall prompt for
		// this app appears above the launched package.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(NewPackageName); 
		
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageURI);
        
        Intent[] aryIntent = new Intent[2];
        aryIntent[0] = intent;
        aryIntent[1] = uninstallIntent;
        mContext.startActivities(aryIntent);

        
	}
	
	private static final int COMPLETE = 0;
    private static final int FAILED = 1;
    
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try{
            switch (msg.what) {
                case COMPLETE:
                	// isLoading is cleared on both outcomes so that a later GetData can run.
                	isLoading = false;
                	
                	CheckNotify();
                	break;
                case FAILED:
                	isLoading = false;
                	break;
            }
            }catch(Exception e){
            }
            return true;
		}
	});
    
	void GetData() {
		 
		Thread t = new Thread(){
		 
			public void run(){
				try{
					// Skips the fetch while another fetch is marked as loading.
					if (isLoading) return;
					
					isLoading = true;
					
					String html = MyTools.GetUrlData(DataPath);
	        	
					// Uses MyTools.CutString with this package name and "|" as the bounds.
					String Data = MyTools.CutString(html, mContext.getPackageName(), "|");
					if (Data.equals("")) return;
				
					aryData = Data.split(";");
				
					// A notice with fewer than 2 fields is rejected and is not saved.
					if (aryData == null || aryData.length<2) {
						DataLoadedHandler.sendEmptyMessage(FAILED);
						return;
					}
					
					// The notice is stored only after it has passed the field-count check.
					NewPackageInfo = Data;
					SaveData();	        		
					DataLoadedHandler.sendEmptyMessage(COMPLETE);
				}catch(Exception e){
					DataLoadedHandler.sendEmptyMessage(FAILED);
				}
			}
		};
		t.start();
	}
	
	public void ShowDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog can be dismissed only when field 2 is "Y".
		builder.setCancelable(aryData[2].equals("Y"));
		builder.setTitle(aryData[3]);
		builder.setMessage(aryData[4]);
		
		// Add the buttons
		if (aryData.length>5 && !aryData[5].equals("")){
			builder.setPositiveButton(aryData[5], new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			           // User clicked OK button
			        	if (aryData.length>6 && !aryData[6].equals("")){
			        		MyTools.GotoPlayMarket(mContext, aryData[6]);
			        	}
			       }
			});
		}
		
		builder.show();
	} 

	
    void SaveData() {
    	SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
    	settings.edit().putString(PREF_NEWPACKAGEINFO, NewPackageInfo).commit();
    }
    

    /**
     * Restores the saved notice so that CheckNotify can run offline; an empty saved value leaves
     * NewPackageInfo as "", and CheckNotify then returns early.
     */
    void RestoreData() {
    	SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		NewPackageInfo = settings.getString(PREF_NEWPACKAGEINFO, "");
		aryData = NewPackageInfo.split(";");
	}
    
    
}
