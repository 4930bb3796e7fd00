/*
 * Holds comma-separated lists of promoted apps' package names, names, IDs and positions, loaded
 * from string resources and overridden by the preferences file named by R.string.cid. The lists
 * are parallel: the index of a position in the position list selects the matching entry in the
 * other lists. Also keeps a per-ID shown flag and inflates a numbered present-card view.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import my.card.lib.R;

public class PromoteCard {
	Context mContext;
	static final String PREF_PROMOTE_APPS_PKGS = "PROMOTE_APPS_PKGS";
	static final String PREF_PROMOTE_APPS_NAMES = "PROMOTE_APPS_NAMES";
	static final String PREF_PROMOTE_APPS_IDS = "PROMOTE_APPS_IDS";
	static final String PREF_PROMOTE_APPS_POS = "PROMOTE_APPS_POS";
	
	public String PromoteAppsPkgs = "";
	public String PromoteAppsNames = "";
	public String PromoteAppsIDs = "";
	public String PromoteAppsPos = "";	
	
	public boolean c02_isCut = false;
	
	public PromoteCard(Context c) {
		mContext = c;	
		LoadLocalData();
	}
	
	void LoadLocalData() {
		String cid = mContext.getString(R.string.cid);
		
		SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		
		PromoteAppsPkgs = "" + mContext.getString(R.string.PromoteAppsPkgs);
		// A stored preference value overrides the resource default; names come only from the
		// resource string.
		PromoteAppsPkgs = settings.getString(PREF_PROMOTE_APPS_PKGS, PromoteAppsPkgs);
		
		PromoteAppsNames = "" + mContext.getString(R.string.PromoteAppsNames);
		PromoteAppsIDs = "" + mContext.getString(R.string.PromoteAppsIDs);
		PromoteAppsIDs = settings.getString(PREF_PROMOTE_APPS_IDS, PromoteAppsIDs);
		
		PromoteAppsPos = "" + mContext.getString(R.string.PromoteAppsPos);
		PromoteAppsPos = settings.getString(PREF_PROMOTE_APPS_POS, PromoteAppsPos);
	}
	
	static final String PREF_HAS_SHOW_PROMOTEAPP = "PREF_HAS_SHOW_PROMOTEAPP_";
	/**
	 * The key is the prefix followed by promote_cid, for example "PREF_HAS_SHOW_PROMOTEAPP_" +
	 * "42"; it is false until saved.
	 */
	public boolean GetData_HasShowPromoteCard(String promote_cid){
		String cid = mContext.getString(R.string.cid);
		
		SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_HAS_SHOW_PROMOTEAPP + promote_cid, false);
		
	}	
	
	public void SaveData_HasShowPromoteCard(String promote_cid, boolean hasShowPromoteCard){
		String cid = mContext.getString(R.string.cid);
		
		SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		settings.edit().putBoolean(PREF_HAS_SHOW_PROMOTEAPP + promote_cid, hasShowPromoteCard).commit();
	}	
	
	/**
	 * Finds cid in the ID list to number the card; with IDs "a,b,c" and cid "b", idx is 1 and the
	 * title ends in " 2". An ID that is not found keeps idx 0, which gives " 1".
	 */
	public View GetPresentView(String cid){
		String[] aryAppID = GetPromoteAppIDArray();
		int idx = 0;
		for (int i=0; i<aryAppID.length; i++){
			if (aryAppID[i].equals(cid)){
				idx = i;
				break;
			}
		}
		
		int iCard_View = R.layout.present_card;
    	View v = View.inflate(mContext, iCard_View, null);
    	
    	//タイトル
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);        		
		tvTitle.setText(mContext.getString(R.string.PresentCardTitle) + " " + (idx+1));        	
		return v;
	}
	
	public  String[] GetPromoteAppPkgArray(){
		// Returns an empty array for an empty string instead of the single empty element that
		// split would give; "a,,b" splits to three entries, and trailing empty entries are
		// dropped.
		return (PromoteAppsPkgs.isEmpty() ? new String[0] : PromoteAppsPkgs.split("\\,"));
	}
	
	public  String[] GetPromoteAppNameArray(){
		return (PromoteAppsNames.isEmpty() ? new String[0] : PromoteAppsNames.split("\\,"));
	}
	
	public  String[] GetPromoteAppIDArray(){
		return (PromoteAppsIDs.isEmpty() ? new String[0] : PromoteAppsIDs.split("\\,"));
	}
	
	public  String[] GetPromoteAppPosArray(){
		return (PromoteAppsPos.isEmpty() ? new String[0] : PromoteAppsPos.split("\\,"));
	}
	
	public String GetPromoteAppName(int pos){
		int idx = GetPromoteAppIdx(pos);
		String[] aryPromoteAppName = GetPromoteAppNameArray();
		// idx+1<=length is the same test as idx<length, so an unknown position or a shorter name
		// list gives "".
		return (idx>=0 && idx+1<=aryPromoteAppName.length ? aryPromoteAppName[idx] : "");		
	}
	
	public String GetPromoteAppPkgName(int pos){
		int idx = GetPromoteAppIdx(pos);
		String[] aryPromoteAppPkg = GetPromoteAppPkgArray();		
		return (idx>=0 && idx+1<=aryPromoteAppPkg.length ? aryPromoteAppPkg[idx] : "");
	}
	
	public String GetPromoteAppID(int pos){
		int idx = GetPromoteAppIdx(pos);
		String[] aryPromoteAppID = GetPromoteAppIDArray();		
		return (idx>=0 && idx+1<=aryPromoteAppID.length ? aryPromoteAppID[idx] : "");
		
	}
	
	/**
	 * Matches the decimal text of pos exactly; with positions "3,7", pos 7 returns 1, while an
	 * entry " 7" with a space would not match, and the result is -1.
	 */
	public int GetPromoteAppIdx(int pos){
		String[] ary = GetPromoteAppPosArray();
		for(int i=0; i<ary.length; i++){
			if (ary[i].equals("" + pos)){
				return i;
			}
		}
		
		return -1;
	}
}
