/*
 * A FrameLayout that shows an indeterminate spinner while an installed app's icon is fetched from
 * PackageManager on a background thread. When the icon arrives, it is shown inset by a margin with
 * the ok_icon_bg border drawn over it. The worker thread stores the icon in mDrawable and posts
 * COMPLETE or FAILED to imageLoadedHandler, which makes every view change on the thread that built
 * the view. CloneView copies the loaded icon into a new FrameLayout for use elsewhere and returns
 * null until loading has finished.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import my.card.lib.R;

public class LoaderAppIcon extends FrameLayout
{
        private Context mContext;
        public ImageView mImage;
		public ImageView mImageBorder;
        private ProgressBar mSpinner;
        private Drawable mDrawable;
		 
        private static final int COMPLETE = 0;
        private static final int FAILED   = 1;
		        
        /**
         * Created as a field initializer, so it binds to the Looper of the thread constructing the
         * view, before either constructor body runs.
         */
        private final Handler imageLoadedHandler = new Handler(new Handler.Callback()
        {
				public boolean handleMessage(Message msg)
				{
				        switch (msg.what)
						{
			                case COMPLETE:
			                {
								mImage.setImageDrawable(mDrawable);
								mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
								LayoutParams paramsIcon = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								paramsIcon.gravity = Gravity.CENTER;
								mImage.setLayoutParams(paramsIcon);
                                // The margin padding shrinks the icon inside the full-size border
                                // that is drawn over it.
                                int mPx = mContext.getResources().getDimensionPixelSize(R.dimen.MyCurAppIconMargin);
								mImage.setPadding(mPx, mPx, mPx, mPx);
				                // The icon goes in before the border so the border is drawn on top
				                // of it; those of an earlier load are taken out first.
				                removeView(mImage);
				                removeView(mImageBorder);
				                addView(mImage);
								mImageBorder = new ImageView(mContext);
								LayoutParams paramsBg = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								mImageBorder.setScaleType(ImageView.ScaleType.FIT_CENTER);
								paramsBg.gravity = Gravity.CENTER;
								mImageBorder.setLayoutParams(paramsBg);
								mImageBorder.setImageResource(R.drawable.ok_icon_bg);
								if (mImageBorder != null) addView(mImageBorder);
				                mImage.setVisibility(VISIBLE);
				                mSpinner.setVisibility(GONE);
			                    break;
							}
			
							// A failed load leaves the spinner showing and the image hidden.
							case FAILED:
							{
							   break;
							}
			            }
			
			            // Return true if the message was handled.
			            return true;
				}
        });
		 
        public LoaderAppIcon(Context context, AttributeSet attrSet)
        {
                super(context, attrSet);
				// The package name comes from an AppPackageName attribute with no namespace. When
				// that attribute is absent or the package is not installed, instantiate never
				// runs, and mImage and mSpinner stay null.
				String AppPackageName = attrSet.getAttributeValue(null, "AppPackageName");
				if (AppPackageName != null)
				{
					try {
						ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(AppPackageName,0);
						instantiate(context, appInfo);
					} catch (PackageManager.NameNotFoundException e) {						
						e.printStackTrace();
					}					
				}
        }
		
		public LoaderAppIcon(Context context, ApplicationInfo appInfo)
        {
                super(context);
				instantiate(context, appInfo);
        }
		 
        private void instantiate(Context context, ApplicationInfo appInfo)
        {
                mContext = context;
				mImage   = new ImageView(mContext);
				mSpinner = new ProgressBar(mContext);
				mSpinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				mSpinner.setIndeterminate(true);
				// The spinner is the only child at first; the icon and border are added only when
				// loading completes.
				addView(mSpinner);				
                
				if (appInfo!=null) setImageDrawable(appInfo);
        }
		
		public FrameLayout CloneView(boolean OnlyImage)
		{
			FrameLayout layout;
			// Only the loading thread sets mDrawable, so a clone taken before COMPLETE arrives is
			// null.
			if (mDrawable != null)
			{
				layout = new FrameLayout(mContext);
				ImageView ivNew = new ImageView(mContext);
				ivNew.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ivNew.setImageDrawable(mDrawable);
				LayoutParams paramsIcon = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				paramsIcon.gravity = Gravity.CENTER;
				ivNew.setLayoutParams(paramsIcon);
				layout.addView(ivNew);
				
				// OnlyImage true gives the bare icon; false adds the border over it, as the view
				// itself shows it.
				if (!OnlyImage){
					ImageView ivOkBorder = new ImageView(mContext);
					ivOkBorder.setScaleType(ImageView.ScaleType.FIT_CENTER);
					LayoutParams paramsBg = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					paramsBg.gravity = Gravity.CENTER;
					ivOkBorder.setLayoutParams(paramsBg);
					ivOkBorder.setImageResource(R.drawable.ok_icon_bg);
					layout.addView(ivOkBorder);					
				}				
			}
			else
			{
				layout = null;
			}			
			return layout;
		}
		 
        public void setImageDrawable(ApplicationInfo appInfo)
		{
                // Clearing mDrawable first makes CloneView return null while a new load is
                // running, and the spinner replaces the icon until the handler swaps them back.
                mDrawable = null;
                mSpinner.setVisibility(VISIBLE);
                mImage.setVisibility(GONE);

				// Load the application icon off the UI thread
				new Thread()
				{ 
					public void run()
					{
							try
							{
									// getApplicationIcon runs off the UI thread, and the message
									// is sent only after mDrawable is assigned, so the handler
									// reads the new icon.
									mDrawable = mContext.getPackageManager().getApplicationIcon(appInfo);
									imageLoadedHandler.sendEmptyMessage(COMPLETE);
									Log.d("LoaderAppIcon", appInfo.packageName);									
							}
							catch (Exception e)
							{
									imageLoadedHandler.sendEmptyMessage(FAILED);
							}
					}
				}.start();
        }
 }
