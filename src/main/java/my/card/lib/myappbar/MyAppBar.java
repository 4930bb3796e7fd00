/*
 * Builds a horizontal bar of app icons from a pipe-separated list read from a URL, falling back to
 * a saved copy and then a raw resource, and offers the same entries as ListViews and a grid
 * adapter. Start fills empty path and page values from string resources, resets the icon lists and
 * starts a loader thread, which posts COMPLETE or FAILED to DataLoadedHandler. On COMPLETE,
 * SetAppIcon may show an update dialog, then sorts each entry into installed, uninstalled, or
 * uninstalled-with-"new" lists plus a list in source order. Each icon FrameLayout keeps its raw
 * entry, ending in ";Y" or ";N", as its tag, and click handlers and adapters split that tag on
 * ';'. isLoading blocks overlapping loads, the GetPromoteView methods return null until
 * LoadSuccessed is set, and Refresh rebuilds the bar when an app's launchable state has changed.
 */
package my.card.lib.myappbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class MyAppBar extends LinearLayout
{
	
	private Context mContext=null;
	GlobalVariable gv;	
	/**
	 * When true, the bar and the all-apps adapters show icons in source order from alObjs_ORG_ALL.
	 * When false, they show new uninstalled icons first, then other uninstalled icons, then
	 * installed ones.
	 */
	public boolean SortByORG_Flag=true;
	
	/**
	 * Message codes the loader thread sends to DataLoadedHandler; handleMessage switches on them.
	 */
	private static final int COMPLETE = 0;
    private static final int FAILED = 1; 
    
    /**
     * Every '|' segment after the first, each a ';'-separated record whose field 0 is a package
     * name; CheckNewVersion and SetAppIcon both read it.
     */
    private String[] aryImagesData;
	/**
	 * Path and page are joined into the fetch URL; the page also names the saved copy and, up to
	 * its first '.', the raw fallback resource.
	 */
	public  String MyAppBarPath="";
	public  String MyAppBarPage="";
	/**
	 * When false, SetAppIcon skips the new-version check even when online.
	 */
	public  boolean CheckNewVersion=true;
	/**
	 * Filled from field 9 of the first entry only, and only when that entry has at least 10
	 * fields.
	 */
	public  String MoreAppsStr="";
	private String  MyAppBarUrl="";	
    public View.OnClickListener AppIconClick=null;
    public AdapterView.OnItemClickListener AppItemClickListener=null;
    private FrameLayout curflImage=null;
    /**
     * Each icon FrameLayout goes into alObjs_ORG_ALL and into exactly one of the other three
     * lists, so the lists share view objects.
     */
    public ArrayList<FrameLayout> alObjs_NotExist;
    public ArrayList<FrameLayout> alObjs_NotExist_New;
    public ArrayList<FrameLayout> alObjs_Exist;
    public ArrayList<FrameLayout> alObjs_ORG_ALL;
    
    /**
     * Set by the handler after SetAppIcon returns; the three GetPromoteView methods build nothing
     * while it is false.
     */
    public boolean LoadSuccessed=false;
    public boolean isLoading=false;
	/**
	 * Inflation constructor; it reads both attributes with a null namespace and needs an Activity
	 * context whose Application is a GlobalVariable, or the cast throws.
	 */
	public MyAppBar(Context context, AttributeSet attrs) 
	{
        super(context,attrs);        
        mContext=context;
        gv = (GlobalVariable)((Activity)mContext).getApplication();
       
        MyAppBarPath=attrs.getAttributeValue(null,"MyAppBarPath");
        MyAppBarPage=attrs.getAttributeValue(null,"MyAppBarPage");
        MyAppBarUrl=MyAppBarPath+MyAppBarPage;
    }
	
	public MyAppBar(Context context,String MyAppBarPath,String MyAppBarPage) 
	{
        super(context); 
        mContext=context;
        // Here the application context itself must be a GlobalVariable.
        gv = (GlobalVariable)mContext.getApplicationContext();
        this.MyAppBarPath=MyAppBarPath;
        this.MyAppBarPage=MyAppBarPage;
        MyAppBarUrl=MyAppBarPath+MyAppBarPage;
    }
	
	/**
	 * Any exception is swallowed, so a failed Start leaves the bar empty without notice. While a
	 * load is running, the call does nothing.
	 */
	public void Start()
	{
		try
		{
			if (!isLoading)
			{
				if(MyAppBarPath==null|| MyAppBarPath.equals(""))
				{
					MyAppBarPath=mContext.getString(R.string.MyAppBarPath);
				}
				if(MyAppBarPage==null || MyAppBarPage.equals(""))
				{
					MyAppBarPage=mContext.getString(R.string.MyAppBarPage);
				}
				// Rebuilt because either part may have just come from resources; for example, an
				// empty page takes the MyAppBarPage string.
				MyAppBarUrl=MyAppBarPath+MyAppBarPage;
				// Init starts the loader thread before ProcEvent assigns AppIconClick. SetAppIcon
				// reads that listener only when the handler message is processed, which on the
				// view's own thread happens after Start returns.
				Init();
				ProcEvent();
			}
		}
		catch (Exception ex)
		{}
		
	}
	
	/**
	 * Fresh lists on every call mean a Refresh that calls Start again does not append new icons to
	 * the old ones.
	 */
	private void Init()
	{
		alObjs_NotExist=new ArrayList<FrameLayout>();
		alObjs_Exist=new ArrayList<FrameLayout>();
		alObjs_NotExist_New=new ArrayList<FrameLayout>();
		alObjs_ORG_ALL=new ArrayList<FrameLayout>();
		GetAppData();
	}

	private void GetAppData()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run() 
			{	
				try
				{
					// isLoading is set here on the loader thread and cleared only by
					// DataLoadedHandler.
					if (!isLoading)
					{
						isLoading=true;
						
						String html="";
						// Fetch order is network, then saved copy, then raw resource (inside
						// GetHtmlFromStorage). A non-empty network result is saved under
						// MyAppBarSavePath so a later offline start can read it.
						if (MyTools.isInternetConnected(mContext))
						{
							html=MyTools.GetUrlData(MyAppBarUrl);
							if (html==null||html.isEmpty()	)
							{
								html=GetHtmlFromStorage();
							}
							else
							{
								MyTools.SaveTextToStorage(mContext, html, mContext.getString(R.string.MyAppBarSavePath), MyAppBarPage);
							}
						}
						else
						{
							html=GetHtmlFromStorage();
						}
						
						if (html!=null && !html.isEmpty())
						{		
							// CRLF pairs are removed and every "{0}" becomes the MyAppIconSize
							// string before splitting. For example, "hdr|a;1.0|b;2.0" splits into
							// 3 segments, and "hdr" is dropped.
							html=html.replace("\r\n", "");		
							String[] aryTemp=html.replace("{0}", mContext.getString(R.string.MyAppIconSize)).split("\\|");	
							
							// the first segment is skipped, the rest are app entries
							if (aryTemp!=null && aryTemp.length>0)
							{
								// Text with no '|' gives one segment and so an empty
								// aryImagesData; SetAppIcon then adds nothing.
								aryImagesData=new String[aryTemp.length-1];		
								System.arraycopy(aryTemp,1,aryImagesData,0,aryTemp.length-1);
							}

							// Hands off to the handler so SetAppIcon, which creates views, runs on
							// the handler's thread and not this one.
							DataLoadedHandler.sendEmptyMessage(COMPLETE);
		    			}
						else
		    			{		    			
		    				// Nothing could be read from any source; the handler only clears
		    				// isLoading.
		    				DataLoadedHandler.sendEmptyMessage(FAILED);
		    			}
					}
				}
				catch (Exception e)
				{
				}
	        }
		};
		thread.start();
	}
	
	/**
	 * The saved copy is tried first. If it is empty, the raw resource named by the page before its
	 * first '.' is used, so page "apps.txt" looks up raw "apps". A ResId of 0 means no such
	 * resource, and the empty text is returned.
	 */
	String GetHtmlFromStorage()
	{		
		String html=MyTools.GetTextFromStorage(mContext, mContext.getString(R.string.MyAppBarSavePath), MyAppBarPage);
		if (html.isEmpty())
		{
			int ResId = MyTools.getResourceIdByName(getContext(),"raw", MyAppBarPage.split("\\.")[0]) ;
			if (ResId>0)
			{
				html=MyTools.GetRawFileText(getContext(), ResId);
			}
		}
		return html;
	}
	
	/**
	 * For each entry naming this app's own package with a higher version than the installed one,
	 * this sets UpdateFlag and shows a Yes/No dialog. Yes opens the store through MyTools and No
	 * only closes it. Field 6, when present, leads the message.
	 */
	void CheckNewVersion()
	{
		if (aryImagesData!=null && aryImagesData.length>0)
		{
			for(int i=0;i<aryImagesData.length;i++) 
			{
				String[] iconData=aryImagesData[i].split("\\;");				
				String AppPackageName= iconData[0];		
				String AppPackageVer=iconData[1];
				String NewVerDesc=iconData.length>6?iconData[6]:"";
				
				// Versions are compared as floats, so "1.10" counts as lower than "1.9". An entry
				// with fewer than 2 fields, or a version that is not a number, throws out of
				// SetAppIcon and the bar is never built.
				if (AppPackageName.equalsIgnoreCase(mContext.getPackageName()) && (Float.parseFloat(AppPackageVer)>Float.parseFloat(MyTools.GetAppVerStr(mContext))))
				{
					GlobalVariable g = (GlobalVariable)mContext.getApplicationContext();
					g.UpdateFlag=true;
					AlertDialog.Builder UpdateDialog = new AlertDialog.Builder(mContext);					
					UpdateDialog.setTitle(R.string.UpdateTitle);
					// A blank description yields "\n" + UpdateMsg; otherwise the description is
					// followed by "\n\n" + UpdateMsg.
					UpdateDialog.setMessage(NewVerDesc+(NewVerDesc.trim().equals("")?"\n":"\n\n")+mContext.getString(R.string.UpdateMsg));
					
					UpdateDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
					{
	    			    public void onClick(DialogInterface dialog, int which) 
	    			    { 
	    			    	MyTools.GotoPlayMarket(mContext);
	    			    }
	    			});

					UpdateDialog.setNegativeButton("No", new DialogInterface.OnClickListener() 
					{
	    			    public void onClick(DialogInterface dialog, int which) 
	    			    { 		    			       
	    			    }
					});
					UpdateDialog.show();	
				}
			}
		}
		
	}
	
	/**
	 * Field indexes read only from the first entry. An entry needs at least index + 1 fields, so 8
	 * fields for the delay and 10 for MoreAppsStr.
	 */
	int DelayTimeIdx=7;
	int MoreAppsStrIdx=9;
	/**
	 * Runs on the handler's thread after a successful read. It turns each entry into a clickable
	 * icon and fills the four lists, then inflates the bar only when there is at least one icon.
	 */
	private void SetAppIcon()
	{
		
		if (MyTools.isInternetConnected(getContext()) && CheckNewVersion) 
		{
			CheckNewVersion();
		}
	
		if (aryImagesData!=null && aryImagesData.length>0)
		{
			for(int i=0;i<aryImagesData.length;i++) 
			{
				String[] iconData=aryImagesData[i].split("\\;");				
				String AppPackageName= iconData[0];
				
				
				if (i==0 && iconData.length>=(DelayTimeIdx+1))
				{
					// A non-numeric field 7 throws out of SetAppIcon to the handler's catch, and
					// no icons are added.
					gv.DelayTime=Integer.parseInt(iconData[DelayTimeIdx]);
				}
				
				if (i==0 )
				{
					if (iconData.length>=(MoreAppsStrIdx+1))
					{
						MoreAppsStr=iconData[MoreAppsStrIdx];
					}
				}
				
				FrameLayout  flIcon=new FrameLayout(mContext);	
				// Every icon is a square of MyAppIconHeight pixels, centred in the bar.
				int px = mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconHeight);		    		
				LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(px, px);
		    	lp.gravity=Gravity.CENTER;	
		    	
		    	flIcon.setLayoutParams(lp);
		    	
		    	// AppIconClick is whatever ProcEvent set; null here would leave icons unclickable.
		    	flIcon.setOnClickListener(AppIconClick);
		    	
		    	
		    	try
		    	{
		    		
		    		// getApplicationInfo throws for a package that is not installed, so the catch
		    		// branch below is the uninstalled path. Any other exception in this block also
		    		// lands there.
		    		ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(AppPackageName, 0);
		    		
		    		LoaderAppIcon objIcon =new LoaderAppIcon(mContext,appInfo);
		    		
		    		flIcon.addView(objIcon);
		    		
		    		// The suffix marks the icon as installed. Field 0 of the tag stays the package
		    		// name, which the click handlers and adapters depend on.
		    		flIcon.setTag(aryImagesData[i]+";Y");
		    		
		    		// The running app's own icon gets a border, focus and its own margin, and
		    		// AppIconClick ignores taps on it.
		    		if(AppPackageName.equalsIgnoreCase(mContext.getPackageName()))
					{
						flIcon.setBackgroundResource(R.drawable.curapp_border);
						flIcon.requestFocus();
						flIcon.setFocusable(true);
						flIcon.setFocusableInTouchMode(true);
						curflImage=new FrameLayout(mContext);
						curflImage=flIcon;
						
						int mPx =mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconCurMargin);		    		
						lp.setMargins(mPx, 0, mPx, 0);						
					}
					else
					{
						int mPx =mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconExistMargin);		    		
						lp.setMargins(mPx, 0, mPx, 0);
					}
		    		alObjs_Exist.add(flIcon);
		    	}
		    	catch(Exception ex)
		    	{
		    		// app not installed: show its remote icon instead
		    		int mPx =mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconNotExistMargin);		    		
					lp.setMargins(mPx, 0, mPx, 0);	
		    		
			    	// The remote icon URL is field 2 joined with field 3. Both must exist, or the
			    	// exception escapes the catch and stops SetAppIcon.
			    	String IconUrl=iconData[2];	
			    	IconUrl=IconUrl+iconData[3];
			    	
			    	LoaderImageView objIcon=new LoaderImageView(mContext,IconUrl,true,true);
			    	
			    	FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		    	    params.gravity=Gravity.CENTER;
		    	    objIcon.setLayoutParams(params);	
		    	    
		    	    int paddingPx =mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconNotExistPadding);		    		
		    	    objIcon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		    	    
		    		flIcon.addView(objIcon);		    		
		    		flIcon.setTag(aryImagesData[i]+";N");
		    		
		    		// Any field 3 that contains "new", in any case, files the icon in the new
		    		// list, which comes first when SortByORG_Flag is false.
		    		if(iconData[3].toLowerCase().contains("new"))
		    		{
		    			alObjs_NotExist_New.add(flIcon);
		    		}
		    		else
		    		{
		    			alObjs_NotExist.add(flIcon);
		    		}
		    		
		    
		    	}
		    	
		    	// Both branches reach here, so alObjs_ORG_ALL keeps every icon in source order.
		    	alObjs_ORG_ALL.add(flIcon);
			}
			if (alObjs_NotExist_New.size()>0 || alObjs_NotExist.size()>0 || alObjs_Exist.size()>0)
			{
				
				LinearLayout ll = (LinearLayout)View.inflate(mContext, R.layout.myappbar, null);
						
				ll.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));					
				addView(ll);
				
				LinearLayout llAppBar=(LinearLayout)ll.findViewById(R.id.llAppBar);
				
				// Only one ordering is added to llAppBar, so each FrameLayout gets a single
				// parent. This is also why the adapters use clones instead of these views.
				if (SortByORG_Flag)
				{
					for(int i=0;i<alObjs_ORG_ALL.size();i++)
					{										
						llAppBar.addView(alObjs_ORG_ALL.get(i));						
					}	
				}
				else
				{
					for(int i=0;i<alObjs_NotExist_New.size();i++)
					{										
						llAppBar.addView(alObjs_NotExist_New.get(i));						
					}	
					for(int i=0;i<alObjs_NotExist.size();i++)
					{										
						llAppBar.addView(alObjs_NotExist.get(i));						
					}	
					for(int i=0;i<alObjs_Exist.size();i++)
					{										
						llAppBar.addView(alObjs_Exist.get(i));						
					}	
				}

				
				final HorizontalScrollView hsv=(HorizontalScrollView)ll.findViewById(R.id.hsvAppBar);
				// Both runnables are posted on this view and run on its thread. The bar scrolls to
				// its right end after 1 s and back to the left after 2 s.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {	
						hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);						
					}
				}, 1000);
								
				postDelayed(new Runnable() {
					
					@Override
					public void run() {	
						hsv.fullScroll(HorizontalScrollView.FOCUS_LEFT);						
					}
				}, 2000);
								
			}
		}
	}
	
	/**
	 * Compares each icon's recorded state with whether the package now has a launch intent. The
	 * first mismatch clears this view and calls Start again, which makes new lists and refetches.
	 * It does nothing while loading or before the first Start has made the lists.
	 */
	public void Refresh()
	{
		if (!isLoading)
		{
			String[] aryAppData;
			String AppPackageName;
			
			if (alObjs_NotExist_New!=null)
			{
				for (int i=0;i<alObjs_NotExist_New.size();i++)
				{	
					aryAppData = ((String)alObjs_NotExist_New.get(i).getTag()).split("\\;");
					AppPackageName= aryAppData[0];
					// An uninstalled icon whose package now has a launch intent means the app was
					// installed since the bar was built.
					Intent RunIntent = mContext.getPackageManager().getLaunchIntentForPackage(AppPackageName);
					if (RunIntent!=null) 
					{
						removeAllViews();
						Start();
						return;
					} 					
				}
			} 
			
			
			if (alObjs_NotExist!=null)
			{				
				for (int i=0;i<alObjs_NotExist.size();i++)
				{	
					aryAppData = ((String)alObjs_NotExist.get(i).getTag()).split("\\;");
					AppPackageName= aryAppData[0];
					Intent RunIntent = mContext.getPackageManager().getLaunchIntentForPackage(AppPackageName);
					if (RunIntent!=null) 
					{
						removeAllViews();
						Start();
						return;
					} 					
				}			
			} 
			
			if (alObjs_Exist!=null)
			{				
				for (int i=0;i<alObjs_Exist.size();i++)
				{	
					aryAppData = ((String)alObjs_Exist.get(i).getTag()).split("\\;");
					AppPackageName= aryAppData[0];
					Intent RunIntent = mContext.getPackageManager().getLaunchIntentForPackage(AppPackageName);
					// The check is inverted for installed icons: a missing launch intent, for
					// example after an uninstall, triggers the rebuild.
					if (RunIntent==null) 
					{
						removeAllViews();
						Start();
						return;
					} 					
				}			
			} 
		}
		
	}
	
	void ProcEvent()
	{
		
		AppIconClick=new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				
				String AppPackageName=((String)v.getTag()).split("\\;")[0];
				String strMarketUrl="market://details?id="+AppPackageName;
				
				if(AppPackageName.equalsIgnoreCase(mContext.getPackageName()))
	    		{
					return;
	    		}
				
				if(MyTools.RunApp(mContext,AppPackageName)==false)
				{			
    				 Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(strMarketUrl));	
					 mContext.startActivity(intent);	
    			}
				
				
			}
		};
		
		// List rows reuse the icon logic; this works because the adapters set each row's tag to
		// the entry string.
		AppItemClickListener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				AppIconClick.onClick(view);
			}
		};
	}
	
	
	/**
	 * Returns null until the first load succeeds. Otherwise it builds a white list of uninstalled
	 * apps, new ones first, with AppItemClickListener as its click handler.
	 */
	public ListView GetPromoteView()
	{
		
		ListView lvObjects=null;
		if(LoadSuccessed)
		{
			lvObjects=new  ListView(mContext);
			lvObjects.setBackgroundColor(Color.WHITE);
			lvObjects.setCacheColorHint(Color.TRANSPARENT);
			lvObjects.setAdapter(new SelectMyApps_NotExist_Adapter(lvObjects));
			lvObjects.setOnItemClickListener(AppItemClickListener);
		}		

		return lvObjects;	
	}
	
	/**
	 * Like GetPromoteView, but lists every entry in the order set by SortByORG_Flag.
	 */
	public ListView GetPromoteView2()
	{
		
		ListView lvObjects=null;
		if(LoadSuccessed)
		{
			lvObjects=new  ListView(mContext);
			lvObjects.setCacheColorHint(Color.TRANSPARENT);
			lvObjects.setAdapter(new SelectMyApps_All_Adapter());
			lvObjects.setOnItemClickListener(AppItemClickListener);
		}
		return lvObjects;	
	}	
	
	/**
	 * Lists at most TotalApps entries from alObjs_NotExist only, and the click handler reads from
	 * that same list.
	 */
	public ListView GetPromoteView3(int TotalApps)
	{
		
		ListView lvObjects=null;
		if(LoadSuccessed)
		{
			lvObjects=new  ListView(mContext);
			lvObjects.setCacheColorHint(Color.TRANSPARENT);
			lvObjects.setAdapter(new SelectPromoteApps_Adapter(TotalApps));
			lvObjects.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) 
				{
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					String data="";
					// The rows are the plain uninstalled list, as SelectPromoteApps_Adapter shows it.
					if (pos<alObjs_NotExist.size())
					{
						data=(String)alObjs_NotExist.get(pos).getTag();	
					}
					
					// data stays empty when pos is past the list, so nothing is launched.
					if(!data.equals(""))
					{
						String AppPackageName=data.split("\\;")[0];
						String strMarketUrl="market://details?id="+AppPackageName;
						
						if(MyTools.RunApp(mContext,AppPackageName)==false)
						{			
		    				 Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(strMarketUrl));	
							 mContext.startActivity(intent);	
		    			}
					}
				}
				
			});
		}
		return lvObjects;	
	}
	
	public MyPromoteApps_GridViewAdapter GetMyPromoteAppsGridViewAdapter(Context c,boolean onlyNotExist)
	{
		return new MyPromoteApps_GridViewAdapter(c,onlyNotExist);
	}
	
	/**
	 * Grid adapter that reads the lists through gv.myAppBar, not through this instance's fields.
	 * When onlyNotExist is true, it shows only uninstalled entries whatever SortByORG_Flag says.
	 */
	public class MyPromoteApps_GridViewAdapter extends BaseAdapter {
    	Context mContext;
    	boolean isOnlyShowNotExist=false;
    	

		public MyPromoteApps_GridViewAdapter(Context c,boolean onlyNotExist) {
			mContext = c;
			isOnlyShowNotExist=onlyNotExist;
		}

		public int getCount() {						
			int count=0;

			// With 2 new, 3 other uninstalled and 4 installed icons, onlyNotExist gives 5.
			// Category order gives 9, and source order gives the size of alObjs_ORG_ALL, also 9.
			if (isOnlyShowNotExist || !SortByORG_Flag)
			{
				count=(gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()+(isOnlyShowNotExist?0:gv.myAppBar.alObjs_Exist.size()));
			}
			else
			{	
				count=gv.myAppBar.alObjs_ORG_ALL.size();
			}
			
			return count;
		}

		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View convertView, ViewGroup parent) 
		{			 	
			 	
			if (convertView == null) 
			{        	
				convertView = View.inflate(mContext, R.layout.promote_item_3, null);
				
			} 	
			
			try
			{
				FrameLayout.LayoutParams paramsIcon;
				LinearLayout llAppIcon=(LinearLayout)convertView.findViewById(R.id.llAppIcon);
				// Reused rows still hold the previous icon clone, so it is removed before a new
				// one is added.
				llAppIcon.removeAllViews();
				int px = mContext.getResources().getDimensionPixelSize(R.dimen.MyPromoteAppIconHeight);		    		
				LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(px, px);
		    	lp.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		    	llAppIcon.setLayoutParams(lp);
				
				FrameLayout flIcon=null;
				
				ImageView ivAction=(ImageView)convertView.findViewById(R.id.ivAction);
				ivAction.setVisibility(View.INVISIBLE);

				// Positions map in category order. With 2 new and 3 other uninstalled icons,
				// positions 0–1 are new, 2–4 read alObjs_NotExist at pos - 2, and 5 onward read
				// alObjs_Exist at pos - 5.
				if (isOnlyShowNotExist || !SortByORG_Flag)
				{
					if (gv.myAppBar.alObjs_NotExist_New!=null && pos < gv.myAppBar.alObjs_NotExist_New.size())
					{
						flIcon=gv.myAppBar.alObjs_NotExist_New.get(pos);
						ivAction.setImageResource(R.drawable.download);
					}
					else if (gv.myAppBar.alObjs_NotExist!=null && pos<(gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()) )
					{
						flIcon=gv.myAppBar.alObjs_NotExist.get(pos-gv.myAppBar.alObjs_NotExist_New.size());
						ivAction.setImageResource(R.drawable.download);
					}
					else if (!isOnlyShowNotExist && gv.myAppBar.alObjs_Exist!=null&&pos<(gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()+gv.myAppBar.alObjs_Exist.size()))
					{
						flIcon=gv.myAppBar.alObjs_Exist.get(pos-gv.myAppBar.alObjs_NotExist_New.size()-gv.myAppBar.alObjs_NotExist.size());
						ivAction.setImageResource(R.drawable.ok);
					}
				}
				else
				{	
					if (gv.myAppBar.alObjs_ORG_ALL!=null)
					{
						flIcon=gv.myAppBar.alObjs_ORG_ALL.get(pos);
					}	
				}	
				
				TextView tvAppName=(TextView)convertView.findViewById(R.id.tvAppName);
				tvAppName.setText("");
				if (flIcon!=null)
				{
					paramsIcon=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			    	paramsIcon.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			    	// The icon's child type decides the action image, replacing the one picked by
			    	// position above.
			    	if (flIcon.getChildAt(0) instanceof LoaderAppIcon)
			    	{
			    		ivAction.setImageResource(-1);
			    		LoaderAppIcon AppIconExist=(LoaderAppIcon)flIcon.getChildAt(0);  
						// The bar already owns flIcon and its child, and an Android view can have
						// only one parent, so a clone is shown instead.
						FrameLayout flIconExist=AppIconExist.CloneView(true);
						if(flIconExist!=null)
						{
							flIconExist.setLayoutParams(paramsIcon);
							llAppIcon.addView(flIconExist);
						}
			    	}
			    	else if (flIcon.getChildAt(0) instanceof LoaderImageView)
			    	{
			    		ivAction.setImageResource(R.drawable.download);
			    		LoaderImageView AppIconNotExist=(LoaderImageView)flIcon.getChildAt(0);   
						FrameLayout flIconNotExist=AppIconNotExist.CloneView();					
						if(flIconNotExist!=null)
						{
							flIconNotExist.setLayoutParams(paramsIcon);					
							llAppIcon.addView(flIconNotExist);
						}
			    	}					    	
					
			    	String data=(String)flIcon.getTag();
					// Field 4 is the displayed name. An entry with fewer than 5 fields throws
					// here, and the catch leaves the row only partly filled.
					String AppName=data.split("\\;")[4];
					tvAppName.setText(AppName);
					ivAction.setVisibility(View.VISIBLE);
			    	
			    	// The row's tag becomes the full entry string, with its ;Y or ;N suffix.
			    	convertView.setTag(data);	 			
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	/**
	 * Counts and indexes alObjs_ORG_ALL through gv.myAppBar but reads the category lists from this
	 * instance's own fields.
	 */
	public class SelectMyApps_All_Adapter extends BaseAdapter
	{
		
		public SelectMyApps_All_Adapter()
		{
			
		}
		
        public int getCount() 
        {        
        	return (SortByORG_Flag?gv.myAppBar.alObjs_ORG_ALL.size():(alObjs_NotExist_New.size()+alObjs_NotExist.size()+alObjs_Exist.size()));      
        }

        public Object getItem(int position) 
        {
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) 
        { 
        	if (convertView == null) 
			{        	
				convertView = View.inflate(mContext, R.layout.promote_item, null);	
			} 
        	
        	TextView tvNo=(TextView)convertView.findViewById(R.id.tvNo);
    		
        	LinearLayout llIcon=(LinearLayout)convertView.findViewById(R.id.llIcon);
        	TextView tvObjectName1=(TextView)convertView.findViewById(R.id.tvAppName);
        	TextView tvObjectName2=(TextView)convertView.findViewById(R.id.tvObjectName2);
        	
        	ImageView ivAction=(ImageView)convertView.findViewById(R.id.ivAction);	      
			FrameLayout flIcon=null;
			if (SortByORG_Flag)
			{
				if (gv.myAppBar.alObjs_ORG_ALL!=null)
				{
					flIcon=gv.myAppBar.alObjs_ORG_ALL.get(position);
				}
			}
			else
			{
				// Same category mapping as the grid adapter: new icons, then other uninstalled
				// icons offset by the new count, then installed icons offset by both counts.
				if (alObjs_NotExist_New!=null && position < alObjs_NotExist_New.size())
				{
					flIcon=alObjs_NotExist_New.get(position);					
				}
				else if (alObjs_NotExist!=null&&position<(alObjs_NotExist_New.size()+alObjs_NotExist.size()) )
				{
					flIcon=alObjs_NotExist.get(position-alObjs_NotExist_New.size());
				}
				else if (alObjs_Exist!=null&&position<(alObjs_NotExist_New.size()+alObjs_NotExist.size()+alObjs_Exist.size()))
				{
					flIcon=alObjs_Exist.get(position-alObjs_NotExist_New.size()-alObjs_NotExist.size());
				}
			}
			
			if (flIcon!=null)
			{
				tvNo.setText("");
				// Reused rows are cleared first so that only one icon clone is shown.
				llIcon.removeAllViewsInLayout();

		    	if (flIcon.getChildAt(0) instanceof LoaderAppIcon)
				{
		    		ivAction.setImageResource(R.drawable.ok);
					LoaderAppIcon AppIconExist=(LoaderAppIcon)flIcon.getChildAt(0);  
					FrameLayout flIconExist=AppIconExist.CloneView(true);
					if(flIconExist!=null)
					{
						llIcon.addView(flIconExist);
					}
				}
				else if (flIcon.getChildAt(0) instanceof LoaderImageView)
				{
					ivAction.setImageResource(R.drawable.download);
					LoaderImageView AppIconNotExist=(LoaderImageView)flIcon.getChildAt(0);   
					FrameLayout flIconNotExist=AppIconNotExist.CloneView();	
					if(flIconNotExist!=null)
					{
						LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				    	lp.gravity=Gravity.CENTER;
				    	flIconNotExist.setLayoutParams(lp);
						llIcon.addView(flIconNotExist);
					}
				}
		    	
				String data=(String)flIcon.getTag();
				String[] aryAppData = data.split("\\;");
				// Fields 4 and 5 fill the two text lines, and the row tag is set so
				// AppItemClickListener can read the package.
				String AppName=aryAppData[4];
				String AppDesc=aryAppData[5];
				
		        tvObjectName1.setText(AppName);
		    	tvObjectName2.setText(AppDesc);
		    	convertView.setTag(data);
			}		
	            	
            return convertView;
        }
        
	}
	
	
	/**
	 * A fresh row is inflated on every call because the empty-row branch strips a row's children,
	 * so it can't be reused.
	 */
	public class SelectMyApps_NotExist_Adapter extends BaseAdapter 
	{
		
		public SelectMyApps_NotExist_Adapter(ListView lv)
		{
			
		}
		
        public int getCount() 
        {  
        	return (alObjs_NotExist_New.size()+alObjs_NotExist.size());        	
        }

        public Object getItem(int position) 
        {
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {           
        	View view=View.inflate(mContext, R.layout.promote_item, null);

        	TextView tvNo=(TextView)view.findViewById(R.id.tvNo);
        	ImageView ivObject=(ImageView)view.findViewById(R.id.ivObject);
        	TextView tvObjectName1=(TextView)view.findViewById(R.id.tvAppName);
        	TextView tvObjectName2=(TextView)view.findViewById(R.id.tvObjectName2);
        	String AppName="";
			String AppDesc="";
			String data="";
			
			FrameLayout flIcon=null;
			if (alObjs_NotExist_New!=null && position < alObjs_NotExist_New.size())
			{
				flIcon=alObjs_NotExist_New.get(position);					
			}
			else if (alObjs_NotExist!=null&&position<(alObjs_NotExist_New.size()+alObjs_NotExist.size()) )
			{
				flIcon=alObjs_NotExist.get(position-alObjs_NotExist_New.size());
			}
			
			

			if (flIcon!=null)
			{
				tvNo.setText("");
				
				// The cast holds for both uninstalled lists, because the catch branch in
				// SetAppIcon adds only a LoaderImageView to them.
				LoaderImageView AppIcon=(LoaderImageView)flIcon.getChildAt(0);   
				if(AppIcon.mBitmap!=null)
				{
					ivObject.setImageBitmap(AppIcon.mBitmap);
					
					data=(String)flIcon.getTag();
					String[] aryAppData = data.split("\\;");
					AppName=aryAppData[4];
					AppDesc=aryAppData[5];
					
					tvObjectName1.setText(AppName);
			    	tvObjectName2.setText(AppDesc);
			    	view.setTag(data);
				}
				else
				{
					// icon not loaded yet: leave the row empty
					((LinearLayout)view).removeAllViewsInLayout();
				}
			}
        	            	
            return view;
        }
        
	}
	
	public class SelectPromoteApps_Adapter extends BaseAdapter 
	{
		/**
		 * The default of 3 applies only until the constructor replaces it.
		 */
		int TotalCount=3;
		
		public SelectPromoteApps_Adapter(int TotalApps)
		{
			TotalCount=TotalApps;		
		}
		
        public int getCount() 
        {  
        	// With TotalApps 5 and 2 entries in alObjs_NotExist, the list shows 2 rows; icons in
        	// the new list are never counted.
        	return Math.min(TotalCount, alObjs_NotExist.size());
        }

        public Object getItem(int position) 
        {
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {           
        	if (convertView == null) 
			{        	
				convertView = View.inflate(mContext, R.layout.promote_item_4, null);
			} 
        	View view=convertView;
        	
        	LinearLayout llIcon=(LinearLayout)view.findViewById(R.id.llIcon);
        	TextView tvAppName=(TextView)view.findViewById(R.id.tvAppName);
        	TextView tvAppDesc=(TextView)view.findViewById(R.id.tvAppDesc);
        	ImageView ivAction=(ImageView)view.findViewById(R.id.ivAction);
        	
        	String AppName="";
			
			
			FrameLayout flIcon=null;
			if (alObjs_NotExist!=null && position<alObjs_NotExist.size())
			{
				flIcon=alObjs_NotExist.get(position);
			}
			

			if (flIcon!=null)
			{
				// Clears the clone left by an earlier position before this row's icon is added.
				llIcon.removeAllViewsInLayout();

		    	
				if (flIcon.getChildAt(0) instanceof LoaderImageView)
				{					
					
					LoaderImageView AppIconNotExist=(LoaderImageView)flIcon.getChildAt(0);   
					FrameLayout flIconNotExist=AppIconNotExist.CloneView();	
					if(flIconNotExist!=null)
					{
						LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				    	lp.gravity=Gravity.CENTER;
				    	flIconNotExist.setLayoutParams(lp);
				    	
						llIcon.addView(flIconNotExist);
					}
					
					ivAction.setImageResource(R.drawable.download);
				}
			    
				
				// Fields 4 and 5 give the name and the description line.
				String[] aryAppData=((String)flIcon.getTag()).split("\\;");
		    	
				AppName=aryAppData[4];
				tvAppName.setText(AppName);
				
				tvAppDesc.setText(aryAppData[5]);

			}
        	            	
            return view;
        }
        
	}
	
	/**
	 * Created on the constructing thread, so the loader thread's messages run SetAppIcon there;
	 * this is what lets the background fetch touch views. isLoading is cleared only here, so an
	 * exception thrown on the loader thread before sendEmptyMessage leaves isLoading true and
	 * every later Start or Refresh does nothing.
	 */
	private final Handler DataLoadedHandler = new Handler(new Handler.Callback() 
	{
        // Returning true marks every message as handled, including unknown codes, which fall
        // through to default and change nothing.
        public boolean handleMessage(Message msg)
        {
        	try
        	{
        		switch (msg.what)
        		{
        		case COMPLETE:        			
        				// LoadSuccessed is set only after SetAppIcon returns; if SetAppIcon
        				// throws, the catch below clears isLoading so that a later Start can load.
        				SetAppIcon();
        				LoadSuccessed=true;
        				isLoading=false;
        			break;
        			
        		case FAILED:
        			isLoading=false;
        			break;
        		default:
        			break;
        		}
        	}
        	catch (Exception e)
        	{        		
        		isLoading=false;
        	} 
			return true;
        }
	});
	
}
