/*
 * Sends usage-log requests to URLs read from the app's config manager, and stores a phone
 * identifier that the registration request returns. Log_RegPhone and Log_VMAllPass each build a
 * query string of app and device fields, encode it with EncodingStr, put the full URL in DataPath,
 * set curLogType and call GetData. GetData fetches the URL on a new thread into RecvData and posts
 * COMPLETE or FAILED to DataLoadedHandler. The handler runs on the Looper of the thread that
 * created this object, and only a completed RegPhone request goes on to ProcRegPhoneData.
 * DataPath, curLogType and RecvData are shared by the caller and the worker thread, so each new
 * request overwrites the previous request's state.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyLogManager {
	Context mContext;
	GlobalVariable gv;
	
	private static MyLogManager mLogManager;
	/**
	 * Builds the single instance on the first call with that call's context; the context passed on
	 * later calls is ignored.
	 */
	public static MyLogManager getInstance(Context context) 
	{
		if (mLogManager == null){
			mLogManager = new MyLogManager(context);
		}

		return mLogManager;
	}
	
	String DataPath = "";
	enum LogType {None, RegPhone, VM_AllPass} 
    LogType curLogType = LogType.None;
    String RecvData = "";
    static final String PREF_PHONE_GUID = "PHONE_GUID";
    
	
    
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;
    /**
     * Created without an explicit Looper, so messages from the worker thread are handled on the
     * thread that constructed this object.
     */
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try{
            switch (msg.what) {
                case COMPLETE:
                	// Only RegPhone has follow-up work; a completed VM_AllPass request is dropped
                	// here.
                	switch(curLogType){
                    case RegPhone:
                    	ProcRegPhoneData();
                    	break;
                    default:
                }
                	break;
                case FAILED:
                	break;
            }
			}catch(Exception e){
			}

            return true;
		}
	});
	
	
	
	
	/**
	 * The application context must be a GlobalVariable, or this cast throws ClassCastException.
	 */
	public MyLogManager(Context c) {
		mContext = c;
		gv = (GlobalVariable) mContext.getApplicationContext();
	}
	
	// Each byte is shifted by -2 and written as hex, followed by a 4-digit hex checksum
	String EncodingStr(String cmd){
	    String EncodingStr = "";
	    byte[] aryCmd = cmd.getBytes();
	    // For input "AB": 0x41-2 is 0x3f and 0x42-2 is 0x40, giving "3f40"; the checksum 0x7f is
	    // appended as "007f", so the result is "3f40007f".
	    int checksum = 0;
	    for (int i = 0; i<aryCmd.length; i++){
	        int v = aryCmd[i] - 2;
	        checksum += v;
	        EncodingStr = EncodingStr + String.format("%02x", v);
	    }
	    String sChecksum = String.format("%04x", checksum);
	    EncodingStr +=  sChecksum;
	    return EncodingStr;
	}

	
	public void Log_RegPhone(){
		// The request is skipped silently when offline, when there is no config manager, or when
		// the configured URL is empty.
		if (!MyTools.isInternetConnected(mContext)) return;
		if (gv.mConfigManager == null) return;
		
		
	    String Key = mContext.getString(R.string.LogRegPhoneUrl_Key);	    
	    String url = gv.mConfigManager.get(Key, "");
	    if (url.isEmpty()) return;
	    
	    
	    Resources res = mContext.getResources();
	    Configuration conf = res.getConfiguration();
        String qs = "";
        //このアプリはPROかどうかを判断する
        qs += "A_AID=" + gv.CateID + (mContext.getPackageName().toLowerCase().contains(".pro") ? "P" : "");        
        qs += "&A_VER=" + MyTools.GetAppVerStr(mContext);        
        qs += "&A_LANG=" + conf.locale.toString();
        qs += "&A_DPI=" + mContext.getString(R.string.which_screen);        
        qs += "&P_VER=" + Build.VERSION.SDK_INT;
        // Keeps at most the first 20 characters of the device model.
        qs += "&P_MDL=" + Build.MODEL.substring(0, Math.min(Build.MODEL.length(), 20));        
        qs += "&";
        
        String Cmd = EncodingStr(qs);
        
        
        DataPath = url + "?cmd=" + Cmd;
	    curLogType = LogType.RegPhone;
	    GetData();
	}
	
	
	public void Log_VMAllPass(){
		if (!MyTools.isInternetConnected(mContext)) return;
		if (gv.mConfigManager == null) return;
		
		
	    String Key = mContext.getString(R.string.LogVMAllPassUrl_Key);	    
	    String url = gv.mConfigManager.get(Key, "");
	    
	    
	    String guid = GetPhoneGuid();
	    // Needs a GUID that an earlier successful registration stored through ProcRegPhoneData.
	    if (guid.isEmpty()) return;
	    if (url.isEmpty()) return;
	    
	    
	    //取App的安装天数
	    Date dt1 = MyTools.GetAppFirstInstallTime(mContext, "");
	    Date dt2 = new Date(); //取当前日期
	    // Counts the days between the first install and now.
	    String sDuration = MyTools.GetDaysBetweenTwoDate2(dt2, dt1);
	    
	    String qs = "?";
        qs += "AID=" + gv.CateID + (mContext.getPackageName().toLowerCase().contains(".pro") ? "P" : "");        
        qs += "&UID=" + guid;
        qs += "&DTS=" + sDuration;
        qs += "&A_VER=" + MyTools.GetAppVerStr(mContext);        
        qs += "&";
        
        String Cmd = EncodingStr(qs);
        
        
        
        DataPath = url + "?cmd=" + Cmd;
	    curLogType = LogType.VM_AllPass;
	    GetData();
	}
	
	public String GetPhoneGuid(){
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		String guid = "" + settings.getString(PREF_PHONE_GUID, "");
		return guid;
	}
	
	void ProcRegPhoneData(){
		// Responses shorter than 16 characters are not stored, and any existing GUID stays in
		// place.
		if (RecvData.length() >= 16){
			SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
			settings.edit().putString(PREF_PHONE_GUID, RecvData).commit();
		}
	}
	
	void GetData() {
	 
	    Thread t = new Thread(){
	 
	        public void run(){
	        	try{
	                // RegPhone treats a null or empty response as FAILED; every other type reports
	                // COMPLETE whatever the response.
	                RecvData = MyTools.GetUrlData(DataPath);
	                
	                switch(curLogType){
	                case VM_AllPass:
	                	DataLoadedHandler.sendEmptyMessage(COMPLETE);
	                	break;
	                case RegPhone:
	                	if (RecvData == null ||RecvData.isEmpty()) 
	                	{
	                		DataLoadedHandler.sendEmptyMessage(FAILED);
	                	}
	                	else
	                	{
	                		DataLoadedHandler.sendEmptyMessage(COMPLETE);
	                	}
	                	break;
	                default:
	                	DataLoadedHandler.sendEmptyMessage(COMPLETE);
	                	break;
	                }

	        	}catch(Exception e){
	        		DataLoadedHandler.sendEmptyMessage(FAILED);
	        	}
	        }
	    };
	    t.start();
	}
}
