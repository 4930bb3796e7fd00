/*
 * Keeps per-card progress keyed by card name, without index remapping, and decides how each card
 * image should look. Two speech-click flags and a puzzle flag per card are stored in hatCardState
 * under "name_state" keys. The table is saved as one delimited string to the gv.CateID preferences
 * after every change. SetCardKeyValue notices the first completion of a card, fires
 * OnFinishListener and records the card's name. PlayFinishEffect plays a sound from a pool
 * obtained through gv.mSoundManager and starts an animation whose start and end reach
 * OnAnimationListener. GetVMCardFinishCount counts fully lit cards across the card data array, and
 * destroy releases the pool.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Hashtable;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

/////////////////////////////////////////////////////////////////////////////
// 這個 Library 主要處理 CardImageView 的圖形狀態與聲音的播放 !!!
/////////////////////////////////////////////////////////////////////////////
public class VM_Card2 {

  	public enum CardImageStates { Org, Black, GrayScale }
  	public enum CardMode { Normal, VisualMemory }

  	// Key2 state 識別字，必需由「英文字母或數字」組成的字串
    public static String ClickSpeech1 = "0";
    /**
     * Like ClickSpeech1, these ids follow the card name and an underscore, so "apple" with
     * FinishPuzzle becomes key "apple_2". "=" and "|" in names or ids would break the stored
     * format.
     */
    public static String ClickSpeech2 = "1";
    public static String FinishPuzzle = "2";

    /**
     * Every SetCardKeyValue call rewrites FirstFinish and Latest_FirstFinish_CardName. They are
     * true and the name only when that call completed the card, and false and "" otherwise.
     */
    public boolean FirstFinish = false;
    public String Latest_FirstFinish_CardName = "";
    public boolean isSoundTurnedOff = false;      // 是否取消播放聲音
    public boolean isFinishAllPuzzles = false;		// 是否完成全部拼圖題。
    public int ExtraCardIndexBase = 0;

    public static final String PREF_VM_CARDS_FINISH = "VMCardsFinish";
    public static final String PREF_VM_CARDS_STATE = "VMCardsState";
    public static final String PREF_FINISH_ALL_PUZZLES = "is_finish_all_puzzles";

    Context mContext;
	GlobalVariable gv;

    // 這個才是真正儲存資料的變數
    Hashtable<String, Boolean> hatCardState = new Hashtable<String, Boolean>();
    public CardMode card_mode = CardMode.Normal;
    /**
     * Bounds both the finish_N sounds loaded and the accepted SoundIdx, and MaxFinishAnims bounds
     * vm_finish_N, so finish_0 to finish_3 and vm_finish_0 to vm_finish_3 must exist as resources.
     */
    final int MaxFinishSounds = 4;
    final int MaxFinishAnims = 4;
    int[] SoundId_Finish;
    SoundPool soundPool;

    /////////////////////////////////////////////////////////////////////////////
    //  callback listener
    /////////////////////////////////////////////////////////////////////////////
    private OnFinishListener onFinishListener;
    public interface OnFinishListener {
        void onFinish();
    }

    private OnAnimationListener onAnimationListener;
    public interface OnAnimationListener {
        void onAnimationStart();
        void onAnimationEnd();
    }

    /**
     * The application context must be a GlobalVariable, or the cast throws. Sound loading is
     * asynchronous, so an early PlayFinishSound may be silent.
     */
    public VM_Card2(Context context)   {
        mContext = context;
        gv = ((GlobalVariable) mContext.getApplicationContext());

    	SoundId_Finish = new int[MaxFinishSounds];

    	soundPool = gv.mSoundManager.CreateSoundPool(MaxFinishSounds);
    	
    	for (int i = 0; i < MaxFinishSounds; i++) {
    		int ResId = MyTools.getResourceIdByName(mContext, "raw", "finish_" + i);
			SoundId_Finish[i] = soundPool.load(mContext, ResId, 1);
    	}	
    }
    
    public void setOnFinishListener(OnFinishListener listener) {
    	onFinishListener = listener;
    }
    
    public void setOnAnimationListener(OnAnimationListener listener) {
    	onAnimationListener = listener;
    }

    /**
     * The flag is committed separately from the card-state string, under a fixed key in the
     * gv.CateID preferences.
     */
    public void setFinishAllPuzzles(boolean flag) {
        isFinishAllPuzzles = flag;

		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		settings.edit().putBoolean(PREF_FINISH_ALL_PUZZLES, isFinishAllPuzzles).commit();
    }

    /////////////////////////////////////////////////////////////////////////////
    // 透過這個方法儲存及點讀狀態
    /////////////////////////////////////////////////////////////////////////////
    public void SaveData() {
        // Produces "name_id=1|" or "name_id=0|" per entry in unspecified Hashtable order,
        // overwriting the whole stored value. The key has no suffix, so it is the same key VM_Card
        // writes when its SaveKey is empty.
        String DataString = "";

        for (String KEY : hatCardState.keySet()) {
            DataString += KEY + "=" + (hatCardState.get(KEY) ? "1" : "0") + "|";
        }

		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		settings.edit().putString(PREF_VM_CARDS_STATE, DataString).commit();
    }

    /**
     * Adds stored entries into the current table without clearing it. Before this runs, every
     * lookup returns its default because the table starts empty.
     */
    public void RestoreData() {
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

		String DataString = settings.getString(PREF_VM_CARDS_STATE, "");    
        if(DataString.length() > 0) {
            // The trailing "|" leaves an empty last piece that split drops, so "a_0=1|a_2=1|"
            // yields exactly two entries.
            String[] aryDatas = DataString.split("\\|");
            String[] aryKeyValue;

            for (int i = 0; i < aryDatas.length; i++) {
                aryKeyValue = aryDatas[i].split("\\=");
                hatCardState.put(aryKeyValue[0], aryKeyValue[1].equals("1"));
            }
        }

        isFinishAllPuzzles = settings.getBoolean(PREF_FINISH_ALL_PUZZLES, false);	
    }

    /**
     * Writes false for the all-puzzles flag, then saves an empty table as an empty string, which
     * RestoreData skips.
     */
    public void ResetData() {
        setFinishAllPuzzles(false);
        hatCardState.clear();
        SaveData();
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Key1:被點的圖片的「卡片名稱」
    // Key2:ClickSpeech1 或 ClickSpeech2 或 FinishPuzzle
    // Value:true or false
    /////////////////////////////////////////////////////////////////////////////
    public boolean GetCardKeyValue(String CardName, String Key2_CardState, boolean DefaultValue) {
        String KEY = CardName + "_" + Key2_CardState;
        boolean Value = DefaultValue;
        // Only an absent key falls back to DefaultValue; a stored false stays false.
        if (hatCardState.get(KEY) != null) {
            Value = hatCardState.get(KEY);
        }

        return Value;
    }
     
    /**
     * Completion is checked before and after the write, so true comes back only for the call that
     * turns an incomplete card complete. Repeating that write later returns false.
     */
    public boolean SetCardKeyValue(String CardName, String Key2_CardState, boolean Value) {
        boolean hasFinish = isFinishCheck(CardName);

        String KEY = CardName + "_" + Key2_CardState;
        hatCardState.put(KEY, Value);
        SaveData();

        // 第一次完成此卡片
        if (!hasFinish && isFinishCheck(CardName)) {
    	    // 一階到底看完了
    	    if (onFinishListener != null) {
                // onFinish runs before Latest_FirstFinish_CardName is set, so during the callback
                // it still holds the previous call's value.
                onFinishListener.onFinish();
            }

    	    Latest_FirstFinish_CardName = CardName;
    	    FirstFinish = true;
        } else {
            // 非第一次完成， Latest_FirstFinish_CardName 一定要清空！
            Latest_FirstFinish_CardName = "";
    	    FirstFinish = false;
        }
                
        return FirstFinish;
    }

    /////////////////////////////////////////////////////////////////////////////
    // 播放「完成主題」的聲音
    /////////////////////////////////////////////////////////////////////////////
    public void PlayFinishSound(int SoundIdx) {
        if (isSoundTurnedOff) return;
        
    	// -1 selects a random sound between 0 and MaxFinishSounds-1, other values outside 0 to 3
    	// return silently, and playback uses full volume on both channels.
    	if (SoundIdx < -1 || SoundIdx >= MaxFinishSounds) return;
    	if (SoundIdx == -1) SoundIdx = MyTools.GetRandom(0, MaxFinishSounds - 1);
    	soundPool.play(SoundId_Finish[SoundIdx], 1, 1, 1, 0, 1.0f);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // 完成 Effect ：播放聲音及 Android 動畫
    /////////////////////////////////////////////////////////////////////////////
    public void PlayFinishEffect(View view, int AnimIdx, int SoundIdx) {
        PlayFinishSound(SoundIdx);
    	// An invalid animation index, such as -1 or 7, is replaced by a random valid one instead
    	// of skipping the animation.
    	if (AnimIdx < 0 || AnimIdx >= MaxFinishAnims) AnimIdx = MyTools.GetRandom(0, MaxFinishAnims - 1);
    	int ResId = MyTools.getResourceIdByName(mContext, "anim", "vm_finish_" + AnimIdx);
    	Animation anim = AnimationUtils.loadAnimation(mContext, ResId);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onAnimationListener != null) {
                    onAnimationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (onAnimationListener != null) {
                    onAnimationListener.onAnimationStart();
                }
            }
        });
        // Keeps the end state of the animation on the view after it finishes, and applies its
        // start state before it begins.
        anim.setFillAfter(true);
        anim.setFillBefore(true);

        view.startAnimation(anim);
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // 該主題是否完成 ?
    /////////////////////////////////////////////////////////////////////////////
    public boolean isFinishCheck(String CardName) {
        // An "en"-prefixed language id needs ClickSpeech1 plus FinishPuzzle. Other languages also
        // need ClickSpeech2, so a card with only flags 0 and 2 set is complete in English but not
        // elsewhere.
        String LangCode = LangLib.GetLanguageId(mContext);
        boolean isClickSpeech1 = GetCardKeyValue(CardName, ClickSpeech1, false);
        boolean isClickSpeech2 = GetCardKeyValue(CardName, ClickSpeech2, false);
        boolean isFinishPuzzle = GetCardKeyValue(CardName, FinishPuzzle, false);

        if (LangCode.toLowerCase().startsWith("en"))
            return isClickSpeech1 && isFinishPuzzle;
        else
            return isClickSpeech1 && isClickSpeech2 && isFinishPuzzle;
    }

    
    /////////////////////////////////////////////////////////////////////////////
    // 取得該按鈕狀態
    /////////////////////////////////////////////////////////////////////////////
    public CardImageStates GetCardState(String CardName) {
        // Lit means ClickSpeech1 in English, or both speech flags in any language. Lit with the
        // puzzle done gives Org, one of the two gives GrayScale, and neither gives Black.
        String LangCode = LangLib.GetLanguageId(mContext);
        boolean isClickSpeech1 = GetCardKeyValue(CardName, ClickSpeech1, false);
        boolean isClickSpeech2 = GetCardKeyValue(CardName, ClickSpeech2, false);
        boolean isFinishPuzzle = GetCardKeyValue(CardName, FinishPuzzle, false);

        // 點過的圖片才亮
        if ((LangCode.toLowerCase().startsWith("en") && isClickSpeech1) || (isClickSpeech1 && isClickSpeech2)) {
            // 拼圖完成
            if (isFinishPuzzle) {
                return CardImageStates.Org;
            }
            else {
                return CardImageStates.GrayScale;
            }
        }
        else {
            if (isFinishPuzzle) {
                return CardImageStates.GrayScale;
            }
            else {
                return CardImageStates.Black;
            }
        }
    }

    /**
     * Repeats GetCardState's decision but applies it to the ImageView through MyTools. Both must
     * change together, or counts based on GetCardState will differ from what is drawn.
     */
    public void SetCardImage(ImageView ivCard, String CardName) {
        String LangCode = LangLib.GetLanguageId(mContext);
        boolean isClickSpeech1 = GetCardKeyValue(CardName, ClickSpeech1, false);
        boolean isClickSpeech2 = GetCardKeyValue(CardName, ClickSpeech2, false);
        boolean isFinishPuzzle = GetCardKeyValue(CardName, FinishPuzzle, false);

        // 點過的圖片才亮
        if ((LangCode.toLowerCase().startsWith("en") && isClickSpeech1) || (isClickSpeech1 && isClickSpeech2)) {
            // 拼圖完成
            if (isFinishPuzzle) {
                MyTools.SetImageViewToOrg(ivCard);
            }
            else {
                MyTools.SetImageViewToGrayscale(ivCard);
            }
        }
        else {
            if (isFinishPuzzle) {
                MyTools.SetImageViewToGrayscale(ivCard);
            }
            else {
                MyTools.SetImageViewToBlack(ivCard);
            }
    	}
    }

    /**
     * Counts cards whose state is Org, which are lit with the puzzle finished. For example, three
     * such cards among ten gives 3.
     */
    public int GetVMCardFinishCount() {
        int Total = 0;
        String[] aryCardData;
        // A zero resource id means no override is set, so the library's own cards_data array is
        // used.
        if (gv.Cards_Data_Array_ResId == 0) {
            aryCardData = mContext.getResources().getStringArray(R.array.cards_data);
        } else {
            aryCardData = mContext.getResources().getStringArray(gv.Cards_Data_Array_ResId);
        }
        for (int i = 0; i < aryCardData.length; i++) {
            // Names come from gv.objAppData.GetCardName, and each must match the name used when
            // the flags were set, or that card counts as unfinished.
            String CardName = gv.objAppData.GetCardName(aryCardData, i, true);
            if (GetCardState(CardName) == CardImageStates.Org) Total++;
        }
        return Total;
    }

    /**
     * Releases the sound pool, after which this instance can no longer play finish sounds.
     */
    void destroy() {
		if (soundPool != null) soundPool.release();
	}
}
