/*
 * Application subclass that lives as long as the process and holds shared state. At startup it
 * sets the category id, creates the card data helper and the sound, config, log and promo
 * singletons, and then starts a remote config fetch. Activities and AppData read and write its
 * public fields directly, such as the category id, the card array resource id and the finish
 * counters.
 */
package my.card.lib.app;

import android.app.Application;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.myappbar.MyAppBar;

public class GlobalVariable extends Application {

    public OnPuzzleFinishListener onPuzzleFinishListener;
    public AppData objAppData;
    public Promo_Manager objPromoMgr;
    public SoundManager mSoundManager;
    public ConfigManager mConfigManager;
    public MyLogManager mMyLogManager;

    public int AdditionCardsCount = 0;
    public boolean UpdateFlag = false;
    public int DelayTime = 1000;
    public MyAppBar myAppBar = null;
    public VM_Card2 vm_card = null;

    public String CateID = "";
    /**
     * Stays 0 until other code assigns it; MyActivity quits the app for a non-main activity while
     * it is 0.
     */
    public int Cards_Data_Array_ResId = 0;

    public int PuzzleFinishCount = 0;
    public int ClickSpeechCount = 0;

    public boolean PuzzleFinish = false;
    public int PuzzleFinish_CardIDX = -1;

    public interface OnPuzzleFinishListener {
        public abstract void onFinish(int cardIDX);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // CateID must be set before AppData and LangLib use it in resource names and preference
        // file names.
        CateID = getString(R.string.cid);

        objAppData = new AppData(this);
        mSoundManager = SoundManager.getInstance(this);
        mConfigManager = ConfigManager.getInstance(this);
        mMyLogManager = MyLogManager.getInstance(this);
        objPromoMgr = Promo_Manager.getInstance(this);

        // The listener is registered before the fetch starts, so a finished load reaches it; it
        // registers the phone only while no phone id is stored.
        mConfigManager.setOnConfigManagerListener(new ConfigManager.OnCfg_ManagerListener() {
            @Override
            public void onLoadCfgDataFinish() {
                if (mMyLogManager.GetPhoneGuid().isEmpty()) {
                    mMyLogManager.Log_RegPhone();
                }
            }
        });

        mConfigManager.LoadRemoteConfigData();
    }

    public void setOnPuzzleFinishListener(OnPuzzleFinishListener onPuzzleFinishListener) {
        this.onPuzzleFinishListener = onPuzzleFinishListener;
    }
}
