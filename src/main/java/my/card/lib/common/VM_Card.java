/*
 * Keeps per-card progress flags, persists them, and turns them into how each card image should
 * look. Each card has three flags: two speech clicks and a finished puzzle. They live in
 * hatCardState under keys like "5_2", formed from the card index and a state id. The whole table
 * is saved to the SharedPreferences file named by gv.CateID after every change. GetCardState and
 * SetCardImage read the flags to choose original, grayscale or black, and English-language
 * settings need only the first speech flag. SetCardKeyValue also detects the moment a card first
 * becomes complete and fires OnFinishListener. PlayFinishEffect plays a pooled sound and an
 * animation that reports its start and end through OnAnimationListener.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Hashtable;

import my.card.lib.app.GlobalVariable;

/////////////////////////////////////////////////////////////////////////////
// 這個 Library 主要處理 CardImageView 的圖形狀態與聲音的播放 !!!
/////////////////////////////////////////////////////////////////////////////
public class VM_Card {

  	/**
  	 * GetCardState returns Org when the card is lit and its puzzle is done, GrayScale when exactly
  	 * one of those holds, and Black when neither does.
  	 */
  	public enum CardImageStates { Org, Black, GrayScale }
  	public enum CardMode { Normal, VisualMemory }

  	// Key2 state 識別字，必需由「英文字母或數字」組成的字串
    public static String ClickSpeech1 = "0";
    /**
     * Like ClickSpeech1, these ids follow the card index and an underscore to form table keys, so
     * card 5 with ClickSpeech2 becomes "5_1". They must not contain "=" or "|", because SaveData
     * and RestoreData split on those characters.
     */
    public static String ClickSpeech2 = "1";
    public static String FinishPuzzle = "2";

    /**
     * Every SetCardKeyValue call overwrites both fields. They become true and the index only when
     * that call completed the card, and false and -1 otherwise.
     */
    public boolean FirstFinish = false;
    public int FirstFinish_CardIDX = -1;
    public boolean isSoundTurnedOff = false;      // 是否取消播放聲音
    public boolean isFinishAllPuzzles = false;		// 是否完成全部拼圖題。
    /**
     * Any index below this base has the base added before use, so with base 100, index 3 maps to
     * key "103_..." while index 150 stays unchanged; 0 disables the shift.
     */
    public int ExtraCardIndexBase = 0;

    public static final String PREF_VM_CARDS_FINISH = "VMCardsFinish";
    public static final String PREF_VM_CARDS_STATE = "VMCardsState";
    public static final String PREF_FINISH_ALL_PUZZLES = "is_finish_all_puzzles";

    /**
     * Appended to PREF_VM_CARDS_STATE to name the stored string, so instances with different
     * SaveKey values keep separate progress in the same preference file.
     */
    public String SaveKey =  "";
    AudioManager mAudioManager;

    SoundPool soundPool;
    int[] SoundId_Finish;

    Context mContext;
	GlobalVariable gv;

    // 這個才是真正儲存資料的變數
    Hashtable<String, Boolean> hatCardState = new Hashtable<String, Boolean>();
    public CardMode card_mode = CardMode.Normal;
    /**
     * Sets both how many finish_N raw sounds the constructor loads and the valid SoundIdx range;
     * MaxFinishAnims does the same for the vm_finish_N animations.
     */
    final int MaxFinishSounds = 4;
    final int MaxFinishAnims = 4;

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
     * The application context is cast to GlobalVariable, which throws ClassCastException if it is
     * another type. The pool allows 20 streams, and SoundPool.load is asynchronous, so a sound
     * played right after construction may be silent.
     */
    public VM_Card(Context context)   {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        gv = ((GlobalVariable) mContext.getApplicationContext());
        soundPool = new SoundPool(MaxFinishSounds * 5, AudioManager.STREAM_MUSIC, 0);
    	SoundId_Finish = new int[MaxFinishSounds];
    	
    	int ResId;
    	for (int i = 0; i < MaxFinishSounds; i++) {
    		ResId = MyTools.getResourceIdByName(mContext, "raw", "finish_" + i);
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
     * Committed synchronously under a fixed key, apart from the card-state string, so every
     * SaveKey in the same preference file shares this flag.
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
        // Builds "key=1|" or "key=0|" for each entry, for example "3_0=1|3_2=0|". The order
        // follows Hashtable iteration and is unspecified, and the whole string replaces the
        // previously stored one.
        String DataString = "";

        for (String KEY : hatCardState.keySet()) {
            DataString += KEY + "=" + (hatCardState.get(KEY) ? "1" : "0") + "|";
        }

		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		settings.edit().putString(PREF_VM_CARDS_STATE + SaveKey, DataString).commit();
    }

    /**
     * Merges stored entries into the table without clearing it, so keys absent from storage keep
     * their in-memory values. Until this runs, every lookup returns its default because the table
     * starts empty.
     */
    public void RestoreData() {
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

		String DataString = settings.getString(PREF_VM_CARDS_STATE + SaveKey, "");    
        if(DataString.length() > 0) {
            // split discards the trailing empty piece after the final "|", so "3_0=1|3_2=0|" gives
            // two entries. An empty stored string never reaches this line.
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
     * Clears the all-puzzles flag, empties the table, then saves an empty string, which
     * RestoreData later treats as having no data.
     */
    public void ResetData() {
        setFinishAllPuzzles(false);
        hatCardState.clear();
        SaveData();
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Key1:被點的迷你圖片編號
    // Key2:ClickSpeech1 或 ClickSpeech2 或 FinishPuzzle
    // Value:true or false
    /////////////////////////////////////////////////////////////////////////////
    public boolean GetCardKeyValue(int Key1_CardIndex, String Key2_CardState, boolean DefaultValue) {
        if (Key1_CardIndex < ExtraCardIndexBase) {
            Key1_CardIndex = Key1_CardIndex + ExtraCardIndexBase;
        }

        String KEY = Key1_CardIndex + "_" + Key2_CardState;
        boolean Value = DefaultValue;
        // Only a missing key yields DefaultValue; a stored false is returned as false.
        if (hatCardState.get(KEY) != null) {
            Value = hatCardState.get(KEY);
        }

        return Value;
    }
     
    /**
     * Returns true only when this write made the card complete. For example, in English with
     * ClickSpeech1 already true, setting FinishPuzzle to true fires onFinish and records the
     * index. Setting it again returns false.
     */
    public boolean SetCardKeyValue(int Key1_CardIndex, String Key2_CardState, boolean Value) {
        if (Key1_CardIndex < ExtraCardIndexBase) {
            Key1_CardIndex = Key1_CardIndex + ExtraCardIndexBase;
        }

        // Completion is sampled before the write so that only the change from incomplete to
        // complete counts. The index is already remapped, so isFinishCheck leaves it unchanged.
        boolean hasFinish = isFinishCheck(Key1_CardIndex);

        String KEY = Key1_CardIndex + "_" + Key2_CardState;
        hatCardState.put(KEY, Value);
        // Every flag change is written to storage at once, not batched.
        SaveData();

        if (!hasFinish && isFinishCheck(Key1_CardIndex)) {
            // 一階到底看完了
            if (onFinishListener != null) {
                // Runs before FirstFinish and FirstFinish_CardIDX are updated, so inside onFinish
                // they still hold the previous call's values.
                onFinishListener.onFinish();
            }
            FirstFinish_CardIDX = Key1_CardIndex;
            FirstFinish = true;
        } else {
            FirstFinish_CardIDX = -1;
            FirstFinish = false;
        }
                
        return FirstFinish;
    }

    /////////////////////////////////////////////////////////////////////////////
    // 播放「完成主題」的聲音
    /////////////////////////////////////////////////////////////////////////////
    public void PlayFinishSound(int SoundIdx) {
        if (isSoundTurnedOff) return;
        
    	// Accepts 0 to MaxFinishSounds-1, or -1 for a random pick through MyTools.GetRandom; any
    	// other value returns without playing.
    	if (SoundIdx < -1 || SoundIdx >= MaxFinishSounds) return;
    	// The music stream's current volume level is passed as both the left and right volume.
    	int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	if (SoundIdx == -1) SoundIdx = MyTools.GetRandom(0, MaxFinishSounds - 1);	
    	soundPool.play(SoundId_Finish[SoundIdx],  volume, volume, 1, 0, 1.0f);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // 完成 Effect ：播放聲音及 Android 動畫
    /////////////////////////////////////////////////////////////////////////////
    public void PlayFinishEffect(View view, int AnimIdx, int SoundIdx) {
        PlayFinishSound(SoundIdx);
    	// Unlike the sound index, an out-of-range animation index is replaced by a random one
    	// rather than rejected.
    	if (AnimIdx < 0 || AnimIdx >= MaxFinishAnims) AnimIdx = MyTools.GetRandom(0, MaxFinishAnims - 1);
    	int ResId = MyTools.getResourceIdByName(mContext, "anim", "vm_finish_" + AnimIdx);
    	Animation anim = AnimationUtils.loadAnimation(mContext, ResId);

        // Forwards start and end to OnAnimationListener if one is set; repeats are ignored.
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
        // Fill-after keeps the final transformation on the view once the animation ends, and
        // fill-before applies the first frame before it starts.
        anim.setFillAfter(true);
        anim.setFillBefore(true);

        view.startAnimation(anim);
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // 該主題是否完成 ?
    /////////////////////////////////////////////////////////////////////////////
    public boolean isFinishCheck(int CardIndex) {
        if (CardIndex < ExtraCardIndexBase) {
            CardIndex = CardIndex + ExtraCardIndexBase;
        }

        // A language id starting with "en", in any case, needs ClickSpeech1 and FinishPuzzle; any
        // other language also needs ClickSpeech2. For example, zh with flags 1 and 2 set and flag
        // 1 unset is not finished.
        String LangCode = LangLib.GetLanguageId(mContext);
        boolean isClickSpeech1 = GetCardKeyValue(CardIndex, ClickSpeech1, false);
        boolean isClickSpeech2 = GetCardKeyValue(CardIndex, ClickSpeech2, false);
        boolean isFinishPuzzle = GetCardKeyValue(CardIndex, FinishPuzzle, false);

        if (LangCode.toLowerCase().startsWith("en"))
            return isClickSpeech1 && isFinishPuzzle;
        else
            return isClickSpeech1 && isClickSpeech2 && isFinishPuzzle;
    }

    
    /////////////////////////////////////////////////////////////////////////////
    // 取得該按鈕狀態
    /////////////////////////////////////////////////////////////////////////////
    public CardImageStates GetCardState(int pos) {
        // For example, in non-English with only ClickSpeech1 and FinishPuzzle set, the card is not
        // lit but its puzzle is done, so it returns GrayScale.
        if (pos < ExtraCardIndexBase) {
            pos = pos + ExtraCardIndexBase;
        }
        String LangCode = LangLib.GetLanguageId(mContext);
        boolean isClickSpeech1 = GetCardKeyValue(pos, ClickSpeech1, false);
        boolean isClickSpeech2 = GetCardKeyValue(pos, ClickSpeech2, false);
        boolean isFinishPuzzle = GetCardKeyValue(pos, FinishPuzzle, false);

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
     * Uses the same decision as GetCardState but draws it through MyTools, so the two branch sets
     * must change together or the drawn image and the returned state will disagree.
     */
    public void SetCardImage(ImageView ivCard, int pos) {
        if (pos < ExtraCardIndexBase) {
            pos = pos + ExtraCardIndexBase;
        }
        String LangCode = LangLib.GetLanguageId(mContext);
        boolean isClickSpeech1 = GetCardKeyValue(pos, ClickSpeech1, false);
        boolean isClickSpeech2 = GetCardKeyValue(pos, ClickSpeech2, false);
        boolean isFinishPuzzle = GetCardKeyValue(pos, FinishPuzzle, false);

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
}
