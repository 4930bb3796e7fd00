/*
 * Opens a full-screen dialog holding a WebView, loads the given URL into it and keeps later link
 * clicks inside the same view. A WebViewClient made on each ShowDialog call shows a loading toast
 * as each page starts and a failure toast on a load error, with one Toast field shared by both.
 * The close button plays the press sound and cancels the dialog. CancelDialog cancels without
 * sound and needs ShowDialog to have run first.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class WebViewDialog {	
	Context mContext;
	public Dialog mDialog;	
	private OnItemClickListener onItemClickListener;
	GlobalVariable gv;
	ImageView ibClose;
	
	public interface OnItemClickListener {
		public abstract void onItemClick(int position);
	}
	
	public WebViewDialog(Context c) {
		mContext = c;
		gv = ((GlobalVariable)mContext.getApplicationContext());
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void CancelDialog() {
		mDialog.cancel();
	}
	
	public void ShowDialog(String url) {
		    mDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mDialog.setContentView(R.layout.dlg_web_view);
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			ibClose = (ImageView)mDialog.findViewById(R.id.ibClose);
	    	ibClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					mDialog.cancel();
				}
			});
			
			
			WebView wv = (WebView)mDialog.findViewById(R.id.webView1);
			// Zoom is enabled together with the WebView's built-in pinch and button controls.
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);						
			WebViewClient mWebViewClient = new WebViewClient () {
				// Null until the first toast. The first message creates it through ShowToastMsg;
				// later messages pass this kept Toast to ShowToastMsg2 instead of making a new
				// one.
				Toast t;
				
					@Override
			         public boolean shouldOverrideUrlLoading(WebView view, String url) {
			             // Loading the URL here and returning true keeps the navigation in this
			             // WebView rather than handing it to another app.
			             view.loadUrl(url);
			             return true;
			         }
			   
			         @Override
			         public void onPageStarted(WebView view, String url, Bitmap favicon) {
			        	 if (t != null)
			        	 {
			        		 MyTools.ShowToastMsg2(t, R.string.LoadingText, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			        	 }
			        	 else
			        	 {
			        		 t = MyTools.ShowToastMsg(mContext,R.string.LoadingText, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);    
			        	 } 
			         }			         
			         
			         // Nothing happens when a page finishes, so the loading toast stays up for its
			         // LENGTH_LONG time.
			         @Override
			         public void onPageFinished(WebView view, String url) {			
			        	 
			         }
			         
			         @Override
			         public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {			
			        	 if (t != null)
			        	 {
			        		 MyTools.ShowToastMsg2(t, R.string.LoadFail, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			        	 }
			        	 else
			        	 {
			        		 t = MyTools.ShowToastMsg(mContext,R.string.LoadFail, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);    
			        	 } 
			         }
			     };					     
			wv.setWebViewClient(mWebViewClient);
	        // The client is attached before the load so that the first page's start and any error
	        // reach it.
	        wv.loadUrl(url);
	        
			mDialog.show();
	}	
}
