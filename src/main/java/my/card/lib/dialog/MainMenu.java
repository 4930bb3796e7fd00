/*
 * Builds one reusable full-screen menu dialog with buttons for about, rate, share, pro version,
 * update, more apps and settings. The constructor calls Init to find the views and then ProcEvent
 * to attach handlers, in that order. ShowMainMenuDialog reapplies MenuItemsVisibleSet on every
 * show, so callers edit the set before showing. The About and Pro panels live inside the same
 * dialog: they fade in over svRoot and fade out again when their back button is tapped.
 */
package my.card.lib.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.EnumSet;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class MainMenu
{
	/**
	 * Created once in Init and reused for every show.
	 */
	public Dialog mDialog;

	public LinearLayout llMain;
	public LinearLayout llBtnAbout;
	public LinearLayout llBtnRate;
	public LinearLayout llBtnShare;
	public LinearLayout llBtnProVersion;
	public LinearLayout llBtnMoreApps;
	public LinearLayout llBtnUpdate;
	public LinearLayout llBtnSettings;

	/**
	 * OpenBuyDialog overwrites this with its argument, and the Pro panel's go-to-store handler
	 * reads it when clicked.
	 */
	public Context mContext;

	/**
	 * The constructor enables EnumSet.range(About, Settings), which covers every constant only
	 * while About stays first and Settings last. A constant added outside that span starts out
	 * hidden.
	 */
	public enum MenuItems
	{
		About, MoreApps, Rate, Share, ProVersion, Update, Settings
	}

	/**
	 * Starts empty and is filled with all items by the constructor; removing an item hides its
	 * button from the next ShowMainMenuDialog onward.
	 */
	public EnumSet<MenuItems> MenuItemsVisibleSet = EnumSet.noneOf( MenuItems.class );

	public GlobalVariable gv;

	public MainMenu( Context c )
	{
		this.mContext = c;
		gv = ( ( GlobalVariable ) mContext.getApplicationContext() );

		MenuItemsVisibleSet.addAll( EnumSet.range( MenuItems.About, MenuItems.Settings ) );

		// Init must come first because ProcEvent attaches listeners to the views Init looks up.
		Init();
		ProcEvent();
	}

	public void Init()
	{
		mDialog = new Dialog( mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		// Routing volume keys to the music stream makes them adjust the app's audio while the menu
		// is open.
		mDialog.setVolumeControlStream( AudioManager.STREAM_MUSIC );
		mDialog.setContentView( R.layout.main_menu );
		mDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

		llMain = ( LinearLayout ) mDialog.findViewById( R.id.llMainMenu );
		llBtnAbout = ( LinearLayout ) mDialog.findViewById( R.id.llBtnAbout );
		llBtnRate = ( LinearLayout ) mDialog.findViewById( R.id.llBtnRate );
		llBtnShare = ( LinearLayout ) mDialog.findViewById( R.id.llBtnShare );
		llBtnProVersion = ( LinearLayout ) mDialog.findViewById( R.id.llBtnProVersion );
		llBtnUpdate = ( LinearLayout ) mDialog.findViewById( R.id.llBtnUpdate );
		llBtnSettings = ( LinearLayout ) mDialog.findViewById( R.id.llBtnSettings );
		llBtnMoreApps = ( LinearLayout ) mDialog.findViewById( R.id.llBtnMoreApps );
	}

	public void ProcEvent()
	{
		// Tapping the root layout closes the menu.
		llMain.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				mDialog.cancel();
			}
		} );

		// 關於我們
		BtnAboutOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );
				OpenAboutDialog( mContext );
			}
		};

		llBtnAbout.setOnClickListener( BtnAboutOnClickListener );

		// 更多應用程式
		BtnMoreAppsOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );
				GotoMoreApps( mContext );
			}
		};

		llBtnMoreApps.setOnClickListener( BtnMoreAppsOnClickListener );

		// 給我們評分
		BtnRateOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// This handler hands the whole prompt to objPromoMgr.ShowRateDialog and plays no
				// press sound itself.
				gv.objPromoMgr.ShowRateDialog( mContext );
			}
		};

		llBtnRate.setOnClickListener( BtnRateOnClickListener );

		// 分享
		BtnShareOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );
				OpenShareDialog( mContext );
			}
		};

		llBtnShare.setOnClickListener( BtnShareOnClickListener );

		// 黑科技 , 顯示螢幕大小
		BtnAboutOnLongClickListener = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick( View v )
			{
				String Msg = MyTools.GetScreenSize( mContext );
				Toast toast = Toast.makeText( mContext, Msg, Toast.LENGTH_SHORT );
				toast.show();
				// Returning true consumes the long press, so the About click handler does not also
				// fire.
				return true;
			}
		};

		llBtnAbout.setOnLongClickListener( BtnAboutOnLongClickListener );

		// 前往 PRO版下載網頁
		llBtnProVersion.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );
				OpenBuyDialog( mContext );
			}
		} );

		// 到 Google play 執行更新
		llBtnUpdate.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );
				MyTools.GotoPlayMarket( mContext );
			}
		} );
	}

	/**
	 * GONE removes a button from the layout, unlike INVISIBLE, so the remaining buttons close up
	 * with no gaps.
	 */
	public void ShowMainMenuDialog()
	{
		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.ProVersion ) )
			llBtnProVersion.setVisibility( View.VISIBLE );
		else
			llBtnProVersion.setVisibility( View.GONE );

		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.Update ) )
			llBtnUpdate.setVisibility( View.VISIBLE );
		else
			llBtnUpdate.setVisibility( View.GONE );

		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.Settings ) )
			llBtnSettings.setVisibility( View.VISIBLE );
		else
			llBtnSettings.setVisibility( View.GONE );

		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.Share ) )
			llBtnShare.setVisibility( View.VISIBLE );
		else
			llBtnShare.setVisibility( View.GONE );

		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.Rate ) )
			llBtnRate.setVisibility( View.VISIBLE );
		else
			llBtnRate.setVisibility( View.GONE );

		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.About ) )
			llBtnAbout.setVisibility( View.VISIBLE );
		else
			llBtnAbout.setVisibility( View.GONE );

		if( MenuItemsVisibleSet.contains( MainMenu.MenuItems.MoreApps ) )
			llBtnMoreApps.setVisibility( View.VISIBLE );
		else
			llBtnMoreApps.setVisibility( View.GONE );

		mDialog.show();
	}

	/**
	 * These fields are assigned during construction by ProcEvent. Assigning a new value later does
	 * not change the listener already attached to the view.
	 */
	public View.OnLongClickListener BtnAboutOnLongClickListener;

	public View.OnClickListener BtnMoreAppsOnClickListener;
	public View.OnClickListener BtnShareOnClickListener;
	public View.OnClickListener BtnRateOnClickListener;
	public View.OnClickListener BtnAboutOnClickListener;

	/**
	 * Fills the about panel with the app name, version and message, then fades it in over svRoot.
	 * Any exception is logged and the panel may stay hidden.
	 */
	public void OpenAboutDialog( final Context c )
	{
		try
		{
			TextView tvAppTitle = ( TextView ) mDialog.findViewById( R.id.tvAppTitle );
			TextView tvAppDesc = ( TextView ) mDialog.findViewById( R.id.tvAppDesc );
			final LinearLayout llAboutDialog = ( LinearLayout ) mDialog.findViewById( R.id.llAboutDialog );
			final ScrollView svRoot = ( ScrollView ) mDialog.findViewById( R.id.svRoot );
			ImageView ivBack1 = ( ImageView ) mDialog.findViewById( R.id.ivBack1 );

			MyTools.addClickEffectToImageView( ivBack1 );

			// An unknown package name throws here, and the catch below handles it.
			PackageInfo pInfo = c.getPackageManager().getPackageInfo( c.getPackageName(), 0 );
			String AppName = c.getString( MyTools.getResourceIdByName( c, "string", "app_name" ) );
			// For example, an app_name of "Cards" with versionName "1.2" gives "Cards (1.2)".
			AppName += " (" + pInfo.versionName + ")";

			tvAppTitle.setText( AppName );

			if( gv.objAppData.isProVersion( c ) )
			{
				int resId = MyTools.getResourceIdByName( c, "string", "AboutMsg_PRO" );

				// An id that is not positive is treated as missing, so the pro build falls back to
				// the regular AboutMsg.
				if( resId > 0 )
					tvAppDesc.setText( resId );
				else
					tvAppDesc.setText( MyTools.getResourceIdByName( c, "string", "AboutMsg" ) );
			}
			else
				tvAppDesc.setText( MyTools.getResourceIdByName( c, "string", "AboutMsg" ) );

			ivBack1.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );

					// On Honeycomb and newer the panel's alpha is animated; older versions just
					// swap visibility.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
					{
						// svRoot is shown again before the fade starts, so the menu is already
						// behind the panel as it disappears.
						llAboutDialog.setAlpha( 1 );
						svRoot.setVisibility( View.VISIBLE );

						llAboutDialog.animate().alpha( 0 ).setDuration( 300 ).setListener( new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd( Animator animation )
							{
								// The panel is hidden once fully transparent so it no longer takes
								// touches over the menu.
								llAboutDialog.setVisibility( View.INVISIBLE );
							}
						} );
					}
					else
					{
						svRoot.setVisibility( View.VISIBLE );
						llAboutDialog.setVisibility( View.INVISIBLE );
					}
				}
			} );

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				// The panel starts fully transparent but visible, fades to opaque over 300 ms, and
				// only then hides svRoot so the menu never flashes blank.
				llAboutDialog.setAlpha( 0 );
				llAboutDialog.setVisibility( View.VISIBLE );

				llAboutDialog.animate().alpha( 1 ).setDuration( 300 ).setListener( new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd( Animator animation )
					{
						svRoot.setVisibility( View.INVISIBLE );
					}
				} );
			}
			else
			{
				llAboutDialog.setVisibility( View.VISIBLE );
				svRoot.setVisibility( View.INVISIBLE );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Pro builds open a store search, while other builds open a MyAppsGridView dialog.
	 */
	public void GotoMoreApps( Context c )
	{
		if( MyTools.isProVersion( c ) )
		{
			String moreAppsStr = "search?q=JS10240219&c=apps";

			if( gv.myAppBar != null )
			{
				if( !gv.myAppBar.MoreAppsStr.isEmpty() )
				{
					moreAppsStr = gv.myAppBar.MoreAppsStr;
					String s = ( "search?q=" + moreAppsStr + "&c=apps" );
				}
			}

			try
			{
				// The market scheme is tried first. If no activity can handle it, the same suffix
				// is opened on the store's web address, e.g. "search?q=X&c=apps" becomes a web URL
				// ending in that text.
				c.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://" + moreAppsStr ) ) );
			}
			catch( ActivityNotFoundException anfe )
			{
				c.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/" + moreAppsStr ) ) );
			}
		}
		else
		{
			// A new dialog object is created on every click.
			MyAppsGridView objMyApps = new MyAppsGridView( c );
			objMyApps.ShowDialog();
		}
	}

	public void OpenShareDialog( Context c )
	{
		String ShareMsg = c.getString( MyTools.getResourceIdByName( c, "string", "ShareSubject" ) );

		String AppName = c.getString( MyTools.getResourceIdByName( c, "string", "app_name" ) );

		String Link = "https://play.google.com/store/apps/details?id=" + c.getPackageName() + " (Android Only)";
		// The message is the share subject, the app name and a store details link for this
		// package, joined by " * ".
		ShareMsg = ShareMsg + " * " + AppName + " * " + Link;

		MyTools.shareTo( c, "", ShareMsg, c.getString( R.string.ShareButtonText ) );
	}

	public void OpenBuyDialog( final Context c )
	{
		try
		{
			// The stored context is replaced so the go-to-store handler below uses the context
			// passed here.
			mContext = c;
			TextView tvProVersionTitle = ( TextView ) mDialog.findViewById( R.id.tvProVersionTitle );
			TextView tvProVersionDesc = ( TextView ) mDialog.findViewById( R.id.tvProVersionDesc );
			final LinearLayout llProVersionDialog = ( LinearLayout ) mDialog.findViewById( R.id.llProVersionDialog );
			final ScrollView svRoot = ( ScrollView ) mDialog.findViewById( R.id.svRoot );
			LinearLayout llGotoProVer = ( LinearLayout ) mDialog.findViewById( R.id.llGotoProVer );
			ImageView ivBack2 = ( ImageView ) mDialog.findViewById( R.id.ivBack2 );
			TextView tvProAppName = ( TextView ) mDialog.findViewById( R.id.tvProAppName );

			tvProVersionTitle.setText( c.getString( R.string.ProButtonTitle ) );
			tvProVersionDesc.setText( c.getString( MyTools.getResourceIdByName( c, "string", "ProMsg" ) ) );
			tvProAppName.setText( c.getString( MyTools.getResourceIdByName( c, "string", "ProVerName" ) ) );

			llGotoProVer.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );

					// The pro package name is read from resources when the button is tapped, not
					// when the panel opens.
					String proPackageName = mContext.getString( MyTools.getResourceIdByName( mContext, "string", "ProVerPackageName" ) );

					String strMarketUrl = "market://details?id=";

					strMarketUrl += proPackageName;

					try
					{
						// Same fallback as GotoMoreApps: try the market scheme, then the web store
						// page for the same package.
						mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( strMarketUrl ) ) );// 若有 Google Play 就導向市集
					}
					catch( android.content.ActivityNotFoundException anfe )
					{
						// 不然就用瀏覽器進入
						mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + proPackageName ) ) );
					}
				}
			} );

			ivBack2.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					gv.mSoundManager.playSound( SoundManager.SOUNDPOOLSND_PRESS_BTN );

					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
					{
						llProVersionDialog.setAlpha( 1 );
						svRoot.setVisibility( View.VISIBLE );

						// Mirrors the About back button: show svRoot, fade the panel to 0 over 300
						// ms, then make it invisible.
						llProVersionDialog.animate().alpha( 0 ).setDuration( 300 ).setListener( new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd( Animator animation )
							{
								llProVersionDialog.setVisibility( View.INVISIBLE );
							}
						} );
					}
					else
					{
						svRoot.setVisibility( View.VISIBLE );
						llProVersionDialog.setVisibility( View.INVISIBLE );
					}
				}
			} );

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				llProVersionDialog.setAlpha( 0 );
				llProVersionDialog.setVisibility( View.VISIBLE );

				// After the 300 ms fade-in, svRoot is hidden so only the Pro panel remains
				// visible.
				llProVersionDialog.animate().alpha( 1 ).setDuration( 300 ).setListener( new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd( Animator animation )
					{
						svRoot.setVisibility( View.INVISIBLE );
					}
				} );
			}
			else
			{
				llProVersionDialog.setVisibility( View.VISIBLE );
				svRoot.setVisibility( View.INVISIBLE );
			}
		}
		catch( Exception e )
		{
			// A missing view or resource is logged, and the panel is left in whatever state it had
			// reached.
			e.printStackTrace();
		}
	}
}
