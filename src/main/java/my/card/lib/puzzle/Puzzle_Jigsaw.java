/*
 * Shows a bitmap cut into Rows x Columns tiles in a drag-to-swap grid, and keeps a permutation of
 * piece indices that must become the identity to solve the puzzle. Call SetupPuzzle, then
 * StartPuzzle, which restores or shuffles the permutation and adds the grid. The next window-focus
 * gain sizes the image, builds FinalBitmap, attaches the adapter and enables swaps. Each drag
 * swaps two entries, notifies the listener, then either finishes the game or arms a delayed hint
 * that flashes misplaced tiles. SaveData and RestoreData keep the permutation as a comma-joined
 * string in shared preferences under SaveKey.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.ui.DragGridView;

public class Puzzle_Jigsaw extends RelativeLayout {

	
	public boolean isAutoSize;
	public boolean isLandscape;
	/**
	 * Height-to-width ratio the grid is clamped to when isAutoSize is set; at 1.4, a view 1000
	 * wide and 1600 high is cut to 1400 high.
	 */
	public float auto_wh_ratio;	// 1.4
	/**
	 * Share of the clamped width (landscape) or height (portrait) the image keeps in auto-size
	 * mode; the rest becomes padding split evenly between both sides.
	 */
	public float shrink_ratio;
	public float scale_ratio;
	
	public Bitmap BackgroundBitmap;
	public int BackgroundResId; 
	
	
	public Bitmap FinalBitmap;
	
	
	public int MoveCardCount_Total;
	
	private OnPuzzleListener onPuzzleListener;
	
	
	/**
	 * Entry at grid position i is the piece index drawn there; the puzzle is solved when every
	 * entry equals its own position.
	 */
	Integer[] aryPieceData;
	
	
	private Context mContext;
	

	private Bitmap TargetBmp;	//指定圖

	
	private int Rows; 
	private int Columns; //3x3
	private int TotalPieces;//=Rows*Columns;

	DragGridView mDragGridView;
 
	public PuzzleState mPuzzleState;

	

	public int RoundCorner;
	public int VerticalSpacing;
	public int HorizontalSpacing;
	
	
	boolean isEnabled;
	
	/**
	 * One preference file holds the entries of all puzzles; SaveKey picks the entry for this one.
	 */
	final String PREF_JIGSAW_PUZZLE_SP="JigsawPuzzlesSharedPreference";
	public String SaveKey;
	
	
	public BaseAdapter DataAdapter;
	
	 
	

	/**
	 * A hint is armed only when at most this many positions hold the wrong piece, and it shows
	 * after CloseToFinish_DetectTime milliseconds.
	 */
	int CloseToFinish_RemainPieces;
	int CloseToFinish_DetectTime;
	
	public boolean isHintEnabled;
	boolean isShowHintNow;
	
	public boolean isTestMode;
	/**
	 * Posts rSetHintDelay on the thread that built the view; Dispose nulls it, and ProcHint then
	 * does nothing.
	 */
	Handler hSetHintDelay;
	
	public Puzzle_Jigsaw(Context context) {
		super(context);
		SaveKey="key_for_SharedPreference";
		CloseToFinish_RemainPieces=2;
		CloseToFinish_DetectTime=5*1000;
		isHintEnabled=true;
		isShowHintNow=false;
		isTestMode=false;
		isAutoSize=false;
		isLandscape=false;
		auto_wh_ratio=1.4f;
		shrink_ratio=1f;
		scale_ratio=1f;
		mPuzzleState=PuzzleState.Null;
		isEnabled=false;
		Rows=3;
		Columns=3;
		TotalPieces=Rows*Columns;
		MoveCardCount_Total=0;
		RoundCorner=25;
		VerticalSpacing=0;
		HorizontalSpacing=0;
		hSetHintDelay=new Handler();
		mContext = context;
	}
	public Puzzle_Jigsaw(Context context, AttributeSet attrs) {
		super(context, attrs);
		SaveKey="key_for_SharedPreference";
		CloseToFinish_RemainPieces=2;
		CloseToFinish_DetectTime=5*1000;
		isHintEnabled=true;
		isShowHintNow=false;
		isTestMode=false;
		isAutoSize=false;
		isLandscape=false;
		auto_wh_ratio=1.4f;
		shrink_ratio=1f;
		scale_ratio=1f;
		mPuzzleState=PuzzleState.Null;
		isEnabled=false;
		Rows=3;
		Columns=3;
		TotalPieces=Rows*Columns;
		MoveCardCount_Total=0;
		RoundCorner=25;
		VerticalSpacing=0;
		HorizontalSpacing=0;
		hSetHintDelay=new Handler();
		mContext = context;
	}

	public Puzzle_Jigsaw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SaveKey="key_for_SharedPreference";
		CloseToFinish_RemainPieces=2;
		CloseToFinish_DetectTime=5*1000;
		isHintEnabled=true;
		isShowHintNow=false;
		isTestMode=false;
		isAutoSize=false;
		isLandscape=false;
		auto_wh_ratio=1.4f;
		shrink_ratio=1f;
		scale_ratio=1f;
		mPuzzleState=PuzzleState.Null;
		isEnabled=false;
		Rows=3;
		Columns=3;
		TotalPieces=Rows*Columns;
		MoveCardCount_Total=0;
		RoundCorner=25;
		VerticalSpacing=0;
		HorizontalSpacing=0;
		hSetHintDelay=new Handler();
		mContext = context;
	}

	
	public enum PuzzleState {
		Null,				//0
		Init,
		Start,
		Pause,
		Finish
	
	}

	/**
	 * Only stores the values; nothing is built until StartPuzzle.
	 */
	public void SetupPuzzle(int _Rows,int _Columns,Bitmap bmPuzzle){
		Rows=_Rows;
		Columns=_Columns;
		TotalPieces=Rows*Columns;
		TargetBmp=bmPuzzle;
		
	}

	/**
	 * Without a bitmap nothing starts; tile sizes are worked out later in StartPuzzle2, once the
	 * grid has been laid out.
	 */
	public void StartPuzzle(){
		if(TargetBmp!=null){
			Init();
			ProcEvent();
		 
		}
	}

	void Init(){
		// Runs first, so a saved permutation wins over a fresh shuffle; test mode then replaces
		// both with the solved order.
		RestoreData();
		MoveCardCount_Total=0;
		setClipChildren(false);
		setClipToPadding(false);

		mDragGridView=new DragGridView(mContext);
		 mDragGridView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
		 addView(mDragGridView);
		mDragGridView.setClipToPadding(false);
		mDragGridView.setClipChildren(false);
		
					mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//防止拖動時有黑色背影
	
					mDragGridView.setNumColumns(Columns);

					mDragGridView.setVerticalSpacing(VerticalSpacing);
					mDragGridView.setHorizontalSpacing(HorizontalSpacing);
					

					mDragGridView.myDragType= DragGridView.DragType.TwoItemExchange;	
					mDragGridView.DragItemAlpha=1f;
					
					if(isTestMode){
						aryPieceData=new Integer[TotalPieces];
						for(int i=0;i<TotalPieces;i++){
							aryPieceData[i]=i;
						}					
					}else{
						if(aryPieceData==null){
							GenPuzzleData();
						}
					}
		 
		mPuzzleState=PuzzleState.Init;
		 
	}
	 

	void GenPuzzleData(){
		// Counts the leading entries that equal their index; if all of them do, the draw is
		// already solved, so it recurses to draw again.
		aryPieceData=MyTools.GetRandomArray(0, TotalPieces-1, TotalPieces, null);
		
		
		
			int ok_count=0;
			for(int i=0;i<aryPieceData.length;i++){
				if(aryPieceData[i]!=i) break;
				ok_count++;
			}
			
			
			if(ok_count==aryPieceData.length){//like= 0,1,2,...
				GenPuzzleData();
			}
		 
	}
	
	/**
	 * DisposeFlag is set and the adapter refreshed before the bitmaps are recycled, so tiles that
	 * are redrawn drop their images instead of cropping FinalBitmap.
	 */
	public void Dispose(){
		if(hSetHintDelay!=null){
			hSetHintDelay.removeCallbacksAndMessages(null);
			hSetHintDelay=null;
		}
		
		DisposeFlag=true;
		if(mDragGridView!=null && mDragGridView.getAdapter()!=null){
			((ItemAdapter) mDragGridView.getAdapter()).notifyDataSetChanged();
		}
		
		if(TargetBmp!=null){
			TargetBmp.recycle();
			TargetBmp=null;
		}
		if(BackgroundBitmap!=null){
			BackgroundBitmap.recycle();
			BackgroundBitmap=null;
		}
		if(FinalBitmap!=null){
			FinalBitmap.recycle();
			FinalBitmap=null;
		}
		
		
	
		System.gc();
	 
	}

	 boolean DisposeFlag;
 

    public void setOnPuzzleListener(OnPuzzleListener listener){
		 this.onPuzzleListener = listener;
	} 
	  
	public interface OnPuzzleListener{   
	    public void onSuccess();
	    public void onMove(int MoveCardCount_Total);
	    public void onReady();
	}
	 

	
	void ProcEvent(){
 		/*** for Drag and Drop ***/
		mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
			public void onChange(int from, int to) {
				 if(isEnabled){
					  
					// Indices past the array are logged and dropped, leaving the move count
					// unchanged.
					if(aryPieceData==null||(to>=aryPieceData.length)||(from>=aryPieceData.length)){
						 Log.d("from:to",from+",to="+to);
						return;
					}
 
					
					// Swapping from 0 to 1 in [2,0,1] gives [0,2,1].
					int temp=aryPieceData[to];
					aryPieceData[to] = aryPieceData[from];
					aryPieceData[from] = temp;
					MoveCardCount_Total++;
					
			        if (onPuzzleListener != null)
			            onPuzzleListener.onMove(MoveCardCount_Total);
					
					
					// A solved board disables further swaps before onSuccess runs; otherwise the
					// hint timer is re-evaluated after every move.
					if(isFinish()){
						
						setEnabled(false);
						mPuzzleState=PuzzleState.Finish;
						

				        if (onPuzzleListener != null)
				            onPuzzleListener.onSuccess();
				        
					}else{
						ProcHint();
					}
				 
				((ItemAdapter) mDragGridView.getAdapter()).notifyDataSetChanged();
				 
			}}
		});
	}
	
	 
	 /**
	  * Hides any hint on show and cancels its pending timer, then counts misplaced positions. With
	  * the defaults, two or fewer misplaced pieces re-post rSetHintDelay five seconds out, so each
	  * new move restarts the wait.
	  */
	 void ProcHint(){
		 if(isHintEnabled){
			 if(hSetHintDelay==null) return;
			 if(rSetHintDelay==null) return;
			  if(aryPieceData==null) return;
			  
			 	isShowHintNow=false;
		    	hSetHintDelay.removeCallbacks(rSetHintDelay);
		    	int count=0;
		    	ArrayList<Integer> alRemains=new ArrayList<Integer>();
		    	for(int i=0;i<aryPieceData.length;i++){
		    		if(i!= aryPieceData[i]){
			    		count++;
		    			alRemains.add(i);
		    		}
		    	}
		    	if(count<=CloseToFinish_RemainPieces){
		    		hSetHintDelay.postDelayed(rSetHintDelay, CloseToFinish_DetectTime);
		    	}
			 
		 }
	    }
	    /**
	     * Sets the flag and refreshes the grid so getView flashes misplaced tiles; the flag stays
	     * set until the next ProcHint.
	     */
	    Runnable rSetHintDelay=new Runnable(){
	    	    public void run(){
	    	    	Log.d("rSetHintDelay","run");
	    	    	isShowHintNow=true;	 
	    	    	if (mDragGridView!=null && mDragGridView.getAdapter()!=null)
	       			((ItemAdapter) mDragGridView.getAdapter()).notifyDataSetChanged();
	    	    	}
	    };

	    

	   

	/**
	 * Expects aryPieceData to be set; any position holding another piece index means not finished.
	 */
	boolean isFinish(){
		for(int i=0;i<aryPieceData.length;i++){
    		if(i!= aryPieceData[i])  return false;
    	}
		return true;
		
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
 		super.onWindowFocusChanged(hasFocus);
        // Every focus gain calls this, but StartPuzzle2 acts only in the Init state, so the layout
        // work runs once per StartPuzzle.
        if (hasFocus) {
        	StartPuzzle2();
		}
    }

	/**
	 * Sizes are trimmed to multiples of Columns and Rows so tiles divide evenly; without
	 * auto-size, a 1000x1403 grid on 3x3 gives 999x1401.
	 */
	void StartPuzzle2(){
		if(mPuzzleState==PuzzleState.Init){
 
			int ViewWidth,ViewHeight;
			Bitmap bmp_target=null;
			try
			{
				
				 ViewWidth=mDragGridView.getWidth();
				 ViewHeight=mDragGridView.getHeight();
				
				Log.d("StartPuzzle2",ViewWidth+"x"+ViewHeight);
				
				float curr_ratio=(float)ViewHeight/(float)ViewWidth;
				
		 		int Final_w=0;
		 		int Final_h=0;
				
		 		
		 		if(isAutoSize){
		 			// At ratio 1.6 the height is cut; at 1000x1200, ratio 1.2, the width becomes
		 			// round(1200/1.4) = 857.
		 			if(curr_ratio>=auto_wh_ratio){//高較大
		 				ViewHeight=Math.round(auto_wh_ratio*ViewWidth);
		 				
		 			}else{//寬較大
		 				ViewWidth=Math.round(ViewHeight/auto_wh_ratio);
		 			}
		 			if(isLandscape){
		 				// With shrink_ratio 0.9 and width 857, padding is 85, so 42 goes on each
		 				// side and Final_w is 772, trimmed to 771.
		 				int padding=(int) ((1f-shrink_ratio)*(float)ViewWidth);
		 				
		 				mDragGridView.setPadding(padding/2 , 0, padding/2, 0);
		 				Final_w=ViewWidth-padding;
		 				Final_h=ViewHeight;
		 				
		 				bmp_target=MyTools.resizeBitmapFitXY(TargetBmp, ViewWidth, ViewHeight,scale_ratio,1);
		 				bmp_target=MyTools.shrinkBitmapByRatio(bmp_target, shrink_ratio, 1f);
		 				
		 				Final_w=Final_w-(Final_w%Columns);
						Final_h=Final_h-(Final_h%Rows);
		 				
		 			}else{
		 				int padding=(int) ((1f-shrink_ratio)*(float)ViewHeight);
		 				
		 				mDragGridView.setPadding(0,padding/2, 0, padding/2);
		 				Final_w=ViewWidth;
		 				Final_h=ViewHeight-padding;
		 				
		 				bmp_target=MyTools.resizeBitmapFitXY(TargetBmp, ViewWidth, ViewHeight,scale_ratio,1);
		 				bmp_target=MyTools.shrinkBitmapByRatio(bmp_target, 1f, shrink_ratio);
		 				
		 				Final_w=Final_w-(Final_w%Columns);
						Final_h=Final_h-(Final_h%Rows);
		 			}
		 			
		 		}else{
					Final_w=ViewWidth-(ViewWidth%Columns);
					Final_h=ViewHeight-(ViewHeight%Rows);
					bmp_target=MyTools.resizeBitmapFitXY(TargetBmp, Final_w, Final_h,scale_ratio,1);
		 		}
		 		
		 		// The background is scaled to the final size and the target drawn over it; both
		 		// intermediates are recycled once the overlay exists.
		 		if(BackgroundBitmap!=null){
		 			
					Bitmap bmp_bg=Bitmap.createScaledBitmap(BackgroundBitmap, Final_w, Final_h, false);
					
		 			FinalBitmap=MyTools.OverlayTwoBitmaps(bmp_bg, bmp_target, 1f);
					bmp_target.recycle();
					bmp_bg.recycle();
					
		 		}else{
		 			FinalBitmap=bmp_target;
		 		}
	 
				
		 		// ItemAdapter reads FinalBitmap in its constructor, so it must be created after
		 		// the bitmap above; an adapter the caller supplied is kept.
		 		if(DataAdapter==null){
		 			DataAdapter = new ItemAdapter();
		 		}
 				
				mDragGridView.setAdapter(DataAdapter);
				
				mPuzzleState=PuzzleState.Start;
 
				// Uses the clamped ViewWidth and ViewHeight, which in auto-size mode differ from
				// the measured size.
				mDragGridView.setLayoutParams(new RelativeLayout.LayoutParams(ViewWidth,ViewHeight));
 				
				isEnabled=true;
		        if (onPuzzleListener != null)
		            onPuzzleListener.onReady();
						
			}catch (Exception e)
	        {
				e.printStackTrace();		
	         }
		}
	}
 
	
	
	public void SaveData(){
		// A finished puzzle saves an empty string, which RestoreData skips, so a fresh instance
		// shuffles again; commit writes synchronously.
		if(isTestMode||SaveKey.isEmpty()) return;
		String PicecData=MyTools.JoinString(aryPieceData,",");
		if(mPuzzleState==PuzzleState.Finish) PicecData="";
		
		SharedPreferences settings =mContext.getSharedPreferences(PREF_JIGSAW_PUZZLE_SP, Context.MODE_PRIVATE);//存到Preferences
		   
		settings.edit().putString(SaveKey,PicecData).commit();//儲存資訊
	}
	
	public void RestoreData(){
		if(SaveKey.isEmpty()) return;
		
		SharedPreferences settings =mContext.getSharedPreferences(PREF_JIGSAW_PUZZLE_SP, Context.MODE_PRIVATE); 
		String PicecData = settings.getString(SaveKey,"");
		// A missing or empty entry leaves aryPieceData as it is.
		if(!PicecData.isEmpty()){
			String[] aryData=PicecData.split("\\,");
			aryPieceData=MyTools.ConvertStringArrayToIntegerArray(aryData);
		}
	}
	    
	   
	    /**
	     * Both go through setEnabled, which uses mDragGridView, so they need StartPuzzle to have
	     * run first.
	     */
	    public void Pause(){
	    	mPuzzleState=PuzzleState.Pause;
	    	setEnabled(false);
	     	
	    }
	    public void Conutine(){
	    	mPuzzleState=PuzzleState.Start;
	    	setEnabled(true);
	    	
	    }
	    
	    @Override
	    public void setEnabled(boolean enabled){
	    	// isEnabled gates the swap handler separately from the grid's own enabled state.
	    	isEnabled=enabled;
	    	mDragGridView.setEnabled(enabled);
	    }
	    
	    @Override
	    protected void onDetachedFromWindow(){
	    	super.onDetachedFromWindow();
	    	// Only pending callbacks are removed; the handler is kept so onAttachedToWindow can
	    	// re-arm the hint, unlike Dispose, which nulls it.
	    	if(hSetHintDelay!=null){
	    		hSetHintDelay.removeCallbacksAndMessages(null);
	    	}
	    	Log.d("onDetachedFromWindow","onDetachedFromWindow");
	    }
	    
	    @Override
	    protected void onAttachedToWindow(){
	    	super.onAttachedToWindow();
	    	// Re-arms the hint timer that detaching cancelled.
	    	if(TargetBmp!=null){
	    		ProcHint();
	    	}
	    	Log.d("onAttachedToWindow","onAttachedToWindow");
	    }
	    
  
		///////////////////////////////////////////////////////////	
		
		public class ViewHolder {
			 
			public ImageView ivItem ;
			public int position;
			public RelativeLayout rlGridItemRoot;
		}
		 
		 
	    /**
	     * Holds tile width and height as integer divisions of FinalBitmap, so a 999-wide bitmap on
	     * 3 columns gives 333-pixel tiles.
	     */
	    public class ItemAdapter extends BaseAdapter{
	        
	        public ItemAdapter(){

	        	final int width = FinalBitmap.getWidth();  
	 		    final int height = FinalBitmap.getHeight();  
	 		    width_pieces= Math.round(width/Columns);
	 		    height_pieces=Math.round(height/Rows);  
 		    }
	        
			@Override
			public int getCount() {
				return TotalPieces;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			} 
			
			int width_pieces=0;
			int height_pieces=0;
			
 			//顯示圖片用
		    @Override
		    public View getView(final int pos, View convertView, final ViewGroup parent){
		    	ViewHolder holder;
		    	// Turns the piece index into its source cell; piece 5 on 3 columns is x 2, y 1, so
		    	// with 333-pixel tiles the crop starts at x 666.
		    	int x=aryPieceData[pos]%(Columns);
	        	int y=aryPieceData[pos]/Columns;
		  
		    	int fromX = x*width_pieces;   
		    	int fromY = y*height_pieces;
	    	
		      if(convertView==null){
	            holder = new ViewHolder();
	            convertView= View.inflate(mContext, R.layout.jigsaw_grid_item, null); 
                // New cells are forced to one tile's size; recycled cells keep the size they got
                // here.
                convertView.setLayoutParams(new AbsListView.LayoutParams(width_pieces, height_pieces));//每个元素的大小
      
                holder.rlGridItemRoot = (RelativeLayout)convertView.findViewById(R.id.rlGridItemRoot);
	            holder.ivItem = (ImageView) convertView.findViewById(R.id.ivGridItem);
	            
	            convertView.setTag(holder);
		      }else{
		    	holder=(ViewHolder) convertView.getTag();
		      }
		      
		      holder.position=pos;

		     
		      if(DisposeFlag){
		    	holder.ivItem.setImageBitmap(null);
				holder.rlGridItemRoot=null;
		      }else{
		      if(FinalBitmap!=null){
		    	  // A new crop is made on every getView call.
		    	  Bitmap targetBmp = Bitmap.createBitmap(FinalBitmap, fromX, fromY, width_pieces, height_pieces);
		        
			      // A recycled cell may still carry the animation and background from an earlier
			      // hint, so both are cleared before a hint may be added again.
			      holder.ivItem.clearAnimation();

			      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { holder.rlGridItemRoot.setBackground(null); }
			    	  else{ holder.rlGridItemRoot.setBackgroundDrawable(null); }
			      
			      
			      if(isShowHintNow){
		            	// While the hint is shown, only positions holding the wrong piece flash.
		            	if(aryPieceData[pos]!=pos){
		            		 MyTools.addFlashBorderAnimation(mContext, holder.rlGridItemRoot, 600);
		            	}
		            } 
				  
				  // The rounded copy is shown and the crop recycled; with RoundCorner at zero the
				  // crop itself is shown.
				  if(RoundCorner>0) {
					  holder.ivItem.setImageBitmap(MyTools.RoundCornerImage(targetBmp,RoundCorner));
					  targetBmp.recycle();
				   }else holder.ivItem.setImageBitmap(targetBmp);
					  
				  // Without a background bitmap, BackgroundResId is drawn behind each tile.
				  if(BackgroundBitmap==null){
					  holder.ivItem.setBackgroundResource(BackgroundResId);
				  }
		      }
		      }
		      
		      return convertView;
		    }		          
		     
	    }

}
