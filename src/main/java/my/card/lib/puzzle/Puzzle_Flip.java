/*
 * Builds a flip-style picture puzzle inside a LinearLayout: each piece is an endlessly scrolling
 * gallery whose items are slices of card images, and mode 5 adds a gallery of card words with
 * speech playback. Start or Start2 stores the card list, then Init picks the layout for
 * PuzzleMode, fills one row of card indices per gallery through GenPuzzleData, attaches adapters
 * and scrolls each gallery to a random offset. The adapters read the shared aryPuzzleData and
 * aryCardsData to build every item. Once the view is attached, CheckPuzzle polls every 500 ms, and
 * when every gallery rests on index 0 of its row for three checks in a row, PuzzleFinish hides the
 * guides and reports onSuccess.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.MyGallery2;

public class Puzzle_Flip extends LinearLayout {
	Puzzle_Layout plRoot;
	OnPuzzleListener mOnPuzzleListener;
	/**
	 * Letter inserted into the background drawable name card_bg_<ColorCode>_px<boxes>_<gallery>,
	 * e.g. card_bg_b_px4_2.
	 */
	String ColorCode = "b";
	public LinearLayout llPuzzleRoot;
	public int TargetNo = 0;
	public String CardName = "";
	public int OrgCardIdx = 0;
	/**
	 * Folder suffix for card images, read as images/cards_<TargetType>/; Start and Start2 keep
	 * this default when given a null or empty type.
	 */
	public String TargetType = "a";
	/**
	 * Items per gallery row; the adapters and CheckPuzzle reduce gallery positions modulo this
	 * value, so it must match the row length GenPuzzleData builds.
	 */
	public int PuzzleImagesCount = 6;
	/**
	 * Image and word gallery counts; Init overwrites both from PuzzleMode, so these defaults only
	 * matter before Init runs.
	 */
	public int PuzzleBoxs = 4;
	public int PuzzleWordBoxs = 1;
	public boolean isTouch = false;
	public boolean isPlaySound2Only = false;
	public String FirstSpeechFilePath ="";
	public String SecSpeechFilePath ="";
	MyGallery2[] objGallery = null;
	String[] aryCardsData = null;
	/**
	 * One row of card indices per gallery, indexed [gallery][item]; the item at index 0 is the one
	 * each gallery must show for the puzzle to count as solved.
	 */
	Integer[][] aryPuzzleData = null;
	Integer[] aryPuzzleRandom = null;
	GlobalVariable gv;
	private Handler handlerCheckPuzzle = new Handler();
	/**
	 * Consecutive passing checks still needed before PuzzleFinish runs; reset to 3 whenever a
	 * check fails or a gallery is being touched.
	 */
	int DetechTimes = 3;
	/**
	 * Read by Init: 2 cuts the card into top and bottom halves, 4 into quadrants, 5 uses quadrants
	 * plus a word gallery. Set it before Start; Init handles only these three values.
	 */
	public int PuzzleMode = 4;
	/**
	 * Optional display words indexed like aryCardsData; when null the word gallery shows each
	 * card's file name instead.
	 */
	public String[] aryWordData = null;
	private Context mContext;
	public Puzzle_Flip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		gv = (GlobalVariable) mContext.getApplicationContext();
	}
	
	/**
	 * Card entries are '|'-separated strings whose first field is the file name; CardName is that
	 * field of the target entry, lowercased, and later drives the visual-memory lookup in the
	 * image adapter. AutoFlip runs 500 ms later to signal readiness.
	 */
	public void Start(String[] CardsData,int TargetCardNo, String CardType){
		aryCardsData = CardsData;
		TargetNo = TargetCardNo;
		OrgCardIdx = TargetNo;
		this.CardName =  aryCardsData[TargetNo].split("\\|")[0].toLowerCase();
		TargetType = (CardType==null || CardType.isEmpty()) ? TargetType :CardType;
		if (mContext==null || aryCardsData==null) return;		
		Init();
		ProcEvent();
		new Handler().postDelayed(AutoFlip, 500);
	}
	
	/**
	 * Same as Start except the reported index comes from orgCardIdx rather than TargetCardNo, and
	 * CardName is not recomputed, so it keeps whatever value it already had.
	 */
	public void Start2(String[] CardsData,int TargetCardNo, String CardType,int orgCardIdx){
		OrgCardIdx = orgCardIdx;
		aryCardsData = CardsData;
		TargetNo = TargetCardNo;
		TargetType = (CardType==null || CardType.isEmpty()) ? TargetType :CardType;
		if (mContext==null || aryCardsData==null) return;		
		Init();
		ProcEvent();
		new Handler().postDelayed(AutoFlip, 500);
	}
	
	private void Init(){
		// Each mode inflates its own layout and maps gallery ids into objGallery in a fixed order;
		// the image adapter relies on that order, since GalleryIdx chooses which slice of the card
		// is cut.
		switch (PuzzleMode){
		case 2:
			PuzzleBoxs= 2;
			PuzzleWordBoxs= 0;
			objGallery = new MyGallery2[PuzzleBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs];
			llPuzzleRoot = (LinearLayout)View.inflate(mContext, R.layout.puzzle_main_x2, null);
			objGallery[0] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery01);
			break;
		case 4:
			PuzzleBoxs= 4;
			PuzzleWordBoxs= 0;
			objGallery = new MyGallery2[PuzzleBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs];
			llPuzzleRoot = (LinearLayout)View.inflate(mContext, R.layout.puzzle_main_x4, null);
			objGallery[0] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery01);
			objGallery[2] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery10);
			objGallery[3] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery11);
			break;
		case 5:
			PuzzleBoxs= 4;
			PuzzleWordBoxs= 1;
			int idx=0;
			// The word gallery goes last, at index PuzzleBoxs (4), where the word adapter,
			// AutoFlip and PlaySpeechAnim expect it.
			objGallery = new MyGallery2[PuzzleBoxs+PuzzleWordBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs+PuzzleWordBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs+PuzzleWordBoxs];
			llPuzzleRoot = (LinearLayout)View.inflate(mContext, R.layout.puzzle_main_x5, null);
			objGallery[idx++] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[idx++] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery01);
			objGallery[idx++] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery10);
			objGallery[idx++] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery11);
			objGallery[idx++] =(MyGallery2)llPuzzleRoot.findViewById(R.id.JGalleryWord);
			break;
		}	
		int px_spacing= MyTools.GetPixFromDipResource(this.getContext(), R.dimen.PuzzleGallerySpace);
		for (int i = 0; i < PuzzleBoxs+PuzzleWordBoxs; i++) {
			// Stores each gallery's own index on the view under R.integer.Tag_GalleryIdx.
			objGallery[i].setTag(R.integer.Tag_GalleryIdx, i);
			objGallery[i].setUnselectedAlpha(1);
			objGallery[i].setSpacing(px_spacing);
		}
		// Clears the shared finish flag in the application object for this new round.
		gv.PuzzleFinish= false;
		llPuzzleRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(llPuzzleRoot);
		// Row data must exist before the adapters are attached, because getView reads
		// aryPuzzleData directly.
		GenPuzzleData();
		for (int i = 0; i < PuzzleBoxs; i++) {
			objGallery[i].setAdapter(new ViewAdapter_x4(mContext, i));
			objGallery[i].setCallbackDuringFling(false);
		}
		if (PuzzleWordBoxs>0){
			objGallery[PuzzleBoxs].setAdapter(new WordAdapter(mContext,PuzzleBoxs));
			objGallery[PuzzleBoxs].setCallbackDuringFling(false);
		}
		
		// Each gallery starts at Integer.MAX_VALUE/2 minus its value r from MyTools.GetRandomCount
		// (asked for 0 to PuzzleImagesCount-1), far from both ends of the endless adapter. With 6
		// images, MAX_VALUE/2 is 1073741823, which is 3 mod 6, so r = 3 gives 1073741820, item 0
		// of the row, while r = 0, 1, 2, 4, 5 give items 3, 2, 1, 5, 4.
		aryPuzzleRandom = MyTools.GetRandomCount(0, PuzzleImagesCount-1, aryPuzzleRandom.length,null);
		for (int i = 0; i < objGallery.length; i++) {
			objGallery[i].setSelection(Integer.MAX_VALUE /2 - aryPuzzleRandom[i]);
		}
		
	}
	
	/**
	 * Rebuilds aryPuzzleData with PuzzleImagesCount card indices per gallery, each row requested
	 * from MyTools.GetRandomCount2 over all card indices with TargetNo passed in. The first
	 * PuzzleBoxs-1 image rows are built independently, the last image row also receives alExist,
	 * and the word row, if any, is independent again.
	 */
	private void GenPuzzleData(){		
		
		aryPuzzleData = new Integer[PuzzleBoxs+PuzzleWordBoxs][PuzzleImagesCount];
		
		List<List<Integer>> alDatas = new ArrayList<List<Integer>>(PuzzleBoxs+PuzzleWordBoxs);
		int i=0;
		
		for(i=0; i<PuzzleBoxs-1;i++){
			alDatas.add(MyTools.GetRandomCount2(0, aryCardsData.length-1, PuzzleImagesCount,new int[]{TargetNo},null));
		}
		//checking common item for all rows.
		ArrayList<Integer> alExist =  new ArrayList<Integer>();
		for(int j=0;j<(alDatas.get(0)).size();j++){
			Integer v = alDatas.get(0).get(j);
			int ExistFlag=1;
			for (int k=1; k< PuzzleBoxs-1; k++){		
				if (alDatas.get(k).contains(v)) ExistFlag++;
			}
			if (ExistFlag==PuzzleBoxs-1) alExist.add(v);
		}
		alDatas.add(MyTools.GetRandomCount2(0, aryCardsData.length-1, PuzzleImagesCount,new int[]{TargetNo},alExist));
		if(PuzzleWordBoxs>0) alDatas.add(MyTools.GetRandomCount2(0, aryCardsData.length-1, PuzzleImagesCount,new int[]{TargetNo},null));
		for (i=0; i<PuzzleBoxs+PuzzleWordBoxs; i++){
			// Rows are copied in gallery order, so row i feeds gallery i.
			aryPuzzleData[i] = alDatas.get(i).toArray(new Integer[alDatas.get(i).size()]);
		}

	}
	
	
	public void setOnPuzzleListener(OnPuzzleListener listener) {
		mOnPuzzleListener = listener;
	}
	
	/**
	 * In mode 5 this calls AutoFlip(true, 5800) on the word gallery at index 4; in every mode it
	 * then reports onReady.
	 */
	private Runnable AutoFlip = new Runnable() {
		@Override
		public void run() {
			switch (PuzzleMode){
			case 4:
				break;
			case 5:
				objGallery[4].AutoFlip(true, 5800);
				break;
			}
			if (mOnPuzzleListener != null) {
				mOnPuzzleListener.onReady();
			}
		}
	};
	View.OnClickListener SpeechClick;
	/**
	 * Builds the shared click handler for the word gallery's text and speaker views. It turns the
	 * view's tag, the card file name, into CateID/<prefix><name>.mp3 with the name lowercased,
	 * where the prefix is SecSpeechFilePath when isPlaySound2Only is set and FirstSpeechFilePath
	 * otherwise, plays it and pulses the speaker icon. Any exception, including a missing tag,
	 * shows a "File not found!" dialog.
	 */
	private void ProcEvent(){
		SpeechClick=  new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String EngTag = (String)v.getTag();
                    String mp3_name = EngTag.toLowerCase();
                    String FileName ="";
                    if (isPlaySound2Only)
                        FileName = gv.CateID+"/"+SecSpeechFilePath+mp3_name+".mp3";
                    else
                        FileName = gv.CateID+"/"+FirstSpeechFilePath+mp3_name+".mp3";
					gv.mSoundManager.playSound2(mContext, FileName);
			        PlaySpeechAnim();					
				}catch(Exception ex){
					MyTools.ShowDialog1(getContext(), "Error", "File not found!");
				}				
			}
		};
	}
	
	/**
	 * Endless adapter for one image gallery: getCount is Integer.MAX_VALUE and each position is
	 * reduced modulo PuzzleImagesCount to an index into row GalleryIdx of aryPuzzleData.
	 */
	public class ViewAdapter_x4 extends BaseAdapter {
		private Context mContext;
		public int GalleryIdx ;
		public ViewAdapter_x4(Context c,int gIdx) {
			mContext = c;
			GalleryIdx = gIdx;
		}
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// For example, position 1073741820 with 6 images maps to index 0, the solving item of
			// the row.
			if (position < 0) position = position + PuzzleImagesCount ;			
			position= position % PuzzleImagesCount;
			
			if(convertView == null){
				// The layout name depends on the box count and gallery, e.g. puzzle_image_p_x4_2
				// for the lower-left quadrant in modes 4 and 5.
				int resid= MyTools.getResourceIdByName(mContext, "layout", "puzzle_image_p_x"+PuzzleBoxs+"_"+GalleryIdx);
				convertView = View.inflate(mContext,resid, null);
				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			
			Puzzle_ImageView ivJG =(Puzzle_ImageView)convertView.findViewById(R.id.ivPuzzleImage);
			
			try {
				View PuzzleImageBg =  (View)convertView.findViewById(R.id.PuzzleImageBg);
				int resid = MyTools.getResourceIdByName(mContext, "drawable", "card_bg_" + ColorCode+ "_px"+PuzzleBoxs+"_"+GalleryIdx);
				PuzzleImageBg.setBackgroundResource(resid);
				int pos=aryPuzzleData[GalleryIdx][position];
				String  FileName = aryCardsData[pos].split("\\|")[0];
				FileName=gv.CateID+"/images/cards_"+TargetType+"/"+FileName+".png";		
				Bitmap bm = MyTools.getBitmapFromAsset(getContext(), FileName);
				int Puzzle_Padding_Pixs = MyTools.GetPixFromDipResource(mContext, R.dimen.Puzzle_Padding);
				// The card is cut at its midlines and each slice loses Puzzle_Padding_Pixs on the
				// side facing a cut. For a 400x300 bitmap and padding 5, width0 is 200 and height0
				// is 150: quadrant 00 is at (0,0) with size 195x145 and quadrant 11 at (205,155)
				// with size 195x145, leaving a 10 px gap at each midline. Mode 2 halves keep width
				// minus padding, 395 here.
				final int width = bm.getWidth();
				int width0 = bm.getWidth() / 2;
				int height0 = bm.getHeight() / 2;
				Bitmap imgPuzzle = null;
				switch (GalleryIdx) {
				case 0:
					if (PuzzleMode== 2) {
						imgPuzzle = Bitmap.createBitmap(bm, 0, 0, width
								- Puzzle_Padding_Pixs, height0
								- Puzzle_Padding_Pixs);
						// Coordinate records the slice position as row and column digits, or a
						// single row digit in mode 2.
						ivJG.Coordinate = "0";
					} else {
						imgPuzzle = Bitmap.createBitmap(bm, 0, 0, width0
								- Puzzle_Padding_Pixs, height0
								- Puzzle_Padding_Pixs);
						ivJG.Coordinate = "00";
					}
					break;
				case 1:
					if (PuzzleMode == 2) {
						imgPuzzle = Bitmap.createBitmap(bm, 0, height0
								+ Puzzle_Padding_Pixs, width
								- Puzzle_Padding_Pixs, height0
								- Puzzle_Padding_Pixs);
						ivJG.Coordinate = "1";
					} else {
						imgPuzzle = Bitmap.createBitmap(bm, width0
								+ Puzzle_Padding_Pixs, 0, width0
								- Puzzle_Padding_Pixs, height0
								- Puzzle_Padding_Pixs);
						ivJG.Coordinate = "01";
					}
					break;
				case 2:
					imgPuzzle = Bitmap.createBitmap(bm, 0, height0
							+ Puzzle_Padding_Pixs, width0
							- Puzzle_Padding_Pixs, height0
							- Puzzle_Padding_Pixs);
					ivJG.Coordinate = "10";
					break;
				case 3:
					imgPuzzle = Bitmap.createBitmap(bm, width0
							+ Puzzle_Padding_Pixs, height0
							+ Puzzle_Padding_Pixs, width0
							- Puzzle_Padding_Pixs, height0
							- Puzzle_Padding_Pixs);
					ivJG.Coordinate = "11";
					break;
				}
				ivJG.setup();
				if (imgPuzzle != null) {
					ivJG.setImageBitmap(imgPuzzle);
					// ==============preset black==========================
					if (gv.vm_card != null
							&& gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
						if (gv.vm_card.GetCardState(CardName) == VM_Card2.CardImageStates.Black) {
							MyTools.SetImageViewToBlack(ivJG);
						}
					}
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	
	/**
	 * Endless adapter for the word gallery, indexed into row GalleryIdx like the image adapter.
	 * The text shows the word from aryWordData when present, else the card file name, while the
	 * text and speaker views both carry the file name as tag for SpeechClick.
	 */
	public class WordAdapter extends BaseAdapter {
		private Context mContext;
		public int GalleryIdx ;
		public WordAdapter(Context c,int gIdx) {
			mContext = c;
			GalleryIdx = gIdx;
		}
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0) position = position + PuzzleImagesCount ;			
			position= position % PuzzleImagesCount;
			
			if(convertView == null){
				convertView = View.inflate(mContext,R.layout.puzzle_word, null);
				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		
			final AutofitTextView tvPuzzleWordEng= (AutofitTextView)convertView.findViewById(R.id.tvPuzzleWordEng);
			final ImageView  ivSpeaker = (ImageView)convertView.findViewById(R.id.ivSpeaker);
			tvPuzzleWordEng.setOnClickListener(SpeechClick);
			ivSpeaker.setOnClickListener(SpeechClick);
			int pos=aryPuzzleData[GalleryIdx][position];
			String  FileName = aryCardsData[pos].split("\\|")[0];
			String TextName = FileName;
			if (aryWordData != null) 
				TextName = aryWordData[pos];
			tvPuzzleWordEng.setText(TextName);
			tvPuzzleWordEng.setTag(FileName);
			ivSpeaker.setTag(FileName);
			tvPuzzleWordEng.setSizeToFit();
			return convertView;
		}
	}
	
	/**
	 * Plays a fade-out on the speaker icon of the word gallery's selected item; fill-after is off,
	 * so the icon returns to its normal look when the animation ends. It reads objGallery[4],
	 * which exists only in mode 5.
	 */
	void PlaySpeechAnim(){
        Animation am = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out);
        am.setFillEnabled(true);
        am.setFillBefore(true);
        am.setFillAfter(false);
        ImageView ivSpeaker = (ImageView) objGallery[4].getSelectedView().findViewById(R.id.ivSpeaker);
        ivSpeaker.startAnimation(am);        
	}
	
	
	
	/**
	 * Hides the guide border and dividing lines, sets isEnabled false on every gallery and reports
	 * OrgCardIdx. Mode 4 hides the vertical and horizontal lines, mode 2 only the horizontal one,
	 * and mode 5 neither.
	 */
	private void PuzzleFinish(){
		llPuzzleRoot.findViewById(R.id.llPuzzleBorder).setVisibility(View.GONE);
		switch (PuzzleMode){
		case 4:
			llPuzzleRoot.findViewById(R.id.llVLine).setVisibility(View.INVISIBLE);
			// falls through: mode 4 also hides the horizontal line
		case 2:
			llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(View.INVISIBLE);
			break;
		}		
		for (int i = 0; i < objGallery.length; i++) {
			objGallery[i].isEnabled =false;
		}
		if (mOnPuzzleListener != null) {
			mOnPuzzleListener.onSuccess(OrgCardIdx);
		}
		
	}
	
//Handle Finish Event	
	private Runnable CheckPuzzle = new Runnable() {
		@Override
		public void run() {
			// Any misplaced gallery resets FinishCount to 0, so it reaches the gallery count only
			// when every gallery sits on a position divisible by PuzzleImagesCount. A gallery
			// being touched postpones the check and restarts the count of three.
			int FinishCount=0;
			for (int i = 0; i < objGallery.length; i++) {
				if (objGallery[i].isTouching) {
					handlerCheckPuzzle.postDelayed(this,500);
					DetechTimes =3;
					return;
				}
				int posGly = objGallery[i].getSelectedItemPosition();
				if (posGly%PuzzleImagesCount == 0){
					FinishCount++;
				}else{
					FinishCount=0;
				}
			}
			// Three consecutive passing checks 500 ms apart are needed: DetechTimes goes 3, 2, 1,
			// 0, and only the last calls PuzzleFinish, which ends the polling because nothing is
			// posted again.
			if (FinishCount==PuzzleBoxs+PuzzleWordBoxs){
				if (--DetechTimes == 0){
					PuzzleFinish();
				}else{
					handlerCheckPuzzle.postDelayed(this,500);
				}
			}else{
				handlerCheckPuzzle.postDelayed(this,500);	
				DetechTimes =3;		
			}			
		}
	};
	@Override
	protected void onAttachedToWindow() {
		// Polling starts one second after attachment, and only when Start or Start2 has already
		// supplied card data; attaching earlier leaves the check loop unstarted.
		if (aryCardsData!=null) handlerCheckPuzzle.postDelayed(CheckPuzzle,1000);
		Log.d("onAttachedToWindow","onAttachedToWindow");
		super.onAttachedToWindow();
	}
	
	@Override
	 protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every pending CheckPuzzle run so polling stops with the view; AutoFlip was
		// posted on a separate Handler and is not affected here.
		handlerCheckPuzzle.removeCallbacksAndMessages(null);
		Log.d("onDetachedFromWindow","onDetachedFromWindow");
	 }
	
	public void onPause(){}
	
	/**
	 * Callbacks to the host: onReady fires from AutoFlip after setup, onSuccess from PuzzleFinish
	 * with the original card index.
	 */
	public interface OnPuzzleListener {
		void onSuccess(int CardNo);
		void onReady();
	}
}
