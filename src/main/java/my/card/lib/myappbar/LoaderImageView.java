/*
 * A FrameLayout that shows an image named by a URL, taking it from a local copy when allowed and
 * otherwise downloading it on a background thread behind a spinner. instantiate takes the file
 * name from the URL's last path segment. With isLoadFromLocal set, it looks for that file in the
 * MyAppBarSavePath storage folder, then for a drawable named after it without the extension, and
 * stops as soon as either is found. Otherwise, if the device is online, a worker thread downloads
 * the image with up to three tries and posts COMPLETE or FAILED to imageLoadedHandler, which
 * updates the views and may save the download. CloneView copies mBitmap into a new FrameLayout, or
 * returns null when there is no bitmap.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.MalformedURLException;

import my.card.lib.R;
import my.card.lib.common.MyTools;

public class LoaderImageView extends FrameLayout
{
        private Context mContext;
        public ImageView mImage;
        private ProgressBar mSpinner;
        public Bitmap mBitmap;
		 
        private static final int COMPLETE = 0;
        private static final int FAILED   = 1;
        
        /**
         * Set once a stored or bundled image has been shown. After that, a download only swaps the
         * bitmap and is not saved.
         */
        boolean LocalIconExist = false;
        boolean isLoadFromLocal = false;
        boolean isSaveImage = false;
        /**
         * The last path segment of the image URL, so a/b/game.png gives game.png; it stays empty
         * when no URL was given.
         */
        String ImageFileName = "";
		        
        private final Handler imageLoadedHandler = new Handler(new Handler.Callback()
        {
				public boolean handleMessage(Message msg)
				{
				        switch (msg.what)
						{
			                case COMPLETE:
			                {
			                	if (mBitmap != null)
			                	{
			                		// A downloaded image is added as a view and, when isSaveImage is
			                		// set, saved under ImageFileName; a local image is already
			                		// attached and only gets its bitmap swapped.
			                		if (!LocalIconExist)
			                		{
					                	mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										mImage.setVisibility(VISIBLE);
										LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);				
										params.gravity = Gravity.CENTER;
										mImage.setLayoutParams(params);					
										mImage.setImageBitmap(mBitmap);
										removeView(mImage);
										addView(mImage);
										if (isSaveImage)
											MyTools.SaveBitmapToStorage(mContext, mBitmap, mContext.getString(R.string.MyAppBarSavePath), ImageFileName);
			                		}
			                		else
			                		{
			                			mImage.setImageBitmap(mBitmap);
			                		}
			                	}
								// mSpinner is null when a local image was found, because
								// instantiate returned before creating it, yet setImageDrawable
								// can still start a download.
								if (mSpinner != null)
									mSpinner.setVisibility(GONE);
			                    break;
							}
			
							case FAILED:
							{
								if (mSpinner != null)
									mSpinner.setVisibility(GONE);
							   break;
							}
			            }
			
			            // Return true if the message was handled.
			            return true;
				}
        });
		 
        public LoaderImageView(Context context, AttributeSet attrSet)
        {
                super(context, attrSet);
				// The XML route reads an image attribute with no namespace and leaves
				// isLoadFromLocal and isSaveImage false, so it only ever downloads.
				String url = attrSet.getAttributeValue(null, "image");
				if (url != null)
					instantiate(context, url);
				else
					instantiate(context, null);
        }
		
		public LoaderImageView(Context context, String imageUrl, boolean IsLoadFromLocal, boolean IsSaveImage)
        {
                super(context);
                isLoadFromLocal = IsLoadFromLocal; 
                isSaveImage = IsSaveImage;
				instantiate(context, imageUrl);
        }
		 
        private void instantiate(Context context, String imageUrl)
        {
                mContext = context;
				mImage   = new ImageView(mContext);
                if (imageUrl != null)
                {
                	String[] aryFileName = imageUrl.split("/");
                	ImageFileName = aryFileName[aryFileName.length-1];
                }
                
                try
                {
                	if (isLoadFromLocal)	
                	{
                		mBitmap = MyTools.GetBitmapFromStorage(mContext, mContext.getString(R.string.MyAppBarSavePath), ImageFileName);
                		if (mBitmap == null)	//load from local resource (res/drawable)
                		{
                			// The resource name is the file name up to its first dot, so game.png
                			// looks up drawable game; a result of 0 or less means there is no such
                			// resource.
                			int ResId = MyTools.getResourceIdByName(mContext, "drawable", ImageFileName.split("\\.")[0]);
                			if (ResId > 0)
                				mBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResId);
                		}

                		if (mBitmap != null)
                		{
                			LocalIconExist = true;
		                	mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
							mImage.setVisibility(VISIBLE);
							LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);				
							params.gravity = Gravity.CENTER;
							mImage.setLayoutParams(params);					
							mImage.setImageBitmap(mBitmap);
							addView(mImage);
							return;
                		}
                	}
                }
                catch (Exception ex)
                {
                	// A failed local load is only logged, and execution falls through to the
                	// download path below.
                	ex.printStackTrace();
                }                                
				
				
				// When the device is offline and there is no local copy, no spinner or image is
				// added and the view stays empty.
				if (MyTools.isInternetConnected(mContext)&& !LocalIconExist)
				{
					mSpinner = new ProgressBar(mContext);
					mSpinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					mSpinner.setIndeterminate(true);
					addView(mSpinner);
	                if (imageUrl!=null) setImageDrawable(imageUrl);
				}
		}
		
		public FrameLayout CloneView()
		{
			FrameLayout layout;
			if (mBitmap != null)
			{
				layout = new FrameLayout(mContext);
				ImageView ivNew = new ImageView(mContext);
				ivNew.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ivNew.setImageBitmap(mBitmap);
				LayoutParams paramsIcon = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				paramsIcon.gravity = Gravity.CENTER;
				ivNew.setLayoutParams(paramsIcon);
				layout.addView(ivNew);												
			}
			else
			{
				layout = null;
			}			
			return layout;
		}
		 
        public void setImageDrawable(String imageUrl)
		{
			// When a local image is already shown, it stays visible while the download runs.
			if (!LocalIconExist)
			{
				mBitmap = null;
				mSpinner.setVisibility(VISIBLE);
				mImage.setVisibility(GONE);
			}				

				new Thread()
				{ 
					public void run()
					{
							try
							{
									// The worker thread writes mBitmap, and the handler reads it
									// after the message arrives. A null result still sends
									// COMPLETE, which only hides the spinner.
									mBitmap = getBitmapFromUrl(imageUrl);
									
									imageLoadedHandler.sendEmptyMessage(COMPLETE);
							}
							catch (Exception e)
							{
									imageLoadedHandler.sendEmptyMessage(FAILED);
							}
					}
				}.start();
        }

		// Tries up to three times to download the image
		private static Bitmap getBitmapFromUrl(String url) throws IOException, MalformedURLException 
		{		
			// Each try that returns null uses up one of the three attempts. An exception from
			// loadImageFromUrl ends the loop at once and reaches the caller. After three nulls the
			// result is null.
			Bitmap icon = null;
			int RetryCount = 3;
			while (RetryCount > 0)
			{
				icon = MyTools.loadImageFromUrl(url);
				if (icon != null)
				{
					break;
				}
				else
				{
					RetryCount -= 1;
				}								
			}
			return icon;
		}
 }
