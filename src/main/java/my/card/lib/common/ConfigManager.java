/*
 * Holds settings parsed from pipe-separated "key=value" text. The constructor loads the saved copy
 * from storage, or a bundled raw file when nothing is saved. LoadRemoteConfigData then downloads
 * fresh text on a background thread and passes control to a main-thread Handler, which parses,
 * saves and notifies the listener. The typed get methods read the current table and return the
 * caller's default for missing keys.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Hashtable;

import my.card.lib.R;

public class ConfigManager {
    /**
     * One shared instance, created by the first getInstance call; the context passed then is kept
     * for the life of the process.
     */
    private static ConfigManager mConfigManager;
    private OnCfg_ManagerListener onCfgManager_Listener;

    /**
     * Message codes that the download thread sends to DataLoadedHandler.
     */
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;

    Context mContext;
    String DataPath = "";
    private String ConfigData;
    /**
     * Downloaded text: written by the download thread, then read by ProcData on the handler's
     * thread.
     */
    private String tempData;
    /**
     * While true, a new GetData thread does nothing; the handler clears it on both outcomes.
     */
    private boolean isLoading = false;
    private Hashtable<String, String> htConfig;

    public ConfigManager(Context context) {
        mContext = context;
        LoadLocalData();
    }

    public static ConfigManager getInstance(Context context) {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager(context);
        }
        return mConfigManager;
    }

    public void setOnConfigManagerListener(OnCfg_ManagerListener onCfgManager_Listener) {
        this.onCfgManager_Listener = onCfgManager_Listener;
    }

    public interface OnCfg_ManagerListener {
        public abstract void onLoadCfgDataFinish();
    }

    public void LoadRemoteConfigData() {
        // With no connection nothing is fetched, and the locally loaded table stays in use.
        if (MyTools.isInternetConnected(mContext)) {
            DataPath = mContext.getString(R.string.ConfigRemotePath) + mContext.getString(R.string.ConfigFileName);
            GetData();
        }
    }

    void ProcData() {
        try {
            // Line breaks are removed so that only "|" separates entries, e.g. "a=1|\nb=2" becomes
            // "a=1|b=2".
            tempData = tempData.replaceAll("\r", "");
            tempData = tempData.replaceAll("\n", "");
            Hashtable<String, String> ht = MyTools.ConvertToHashTable(tempData.split("\\|"), "=");
            // Only a non-empty parse replaces the table and ConfigData, so SaveData writes the
            // previous text again when parsing yields nothing.
            if (ht != null && ht.size() > 0) {
                htConfig = ht;
                ConfigData = tempData;
            }
            SaveData();

            if (onCfgManager_Listener != null) {

                // The listener runs on the handler's thread, after any new table is in place.
                onCfgManager_Listener.onLoadCfgDataFinish();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The thread does only the network read; parsing is handed to DataLoadedHandler through a
     * message.
     */
    void GetData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!isLoading) {
                        isLoading = true;
                        tempData = MyTools.GetUrlData(DataPath);
                        // Null or empty text counts as a failure, so the current table is kept.
                        if (tempData == null || tempData.isEmpty()) {
                            DataLoadedHandler.sendEmptyMessage(FAILED);
                        } else {
                            DataLoadedHandler.sendEmptyMessage(COMPLETE);
                        }
                    }
                } catch (Exception ex) {
                    DataLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        }.start();
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper; getInstance is
     * first called from Application.onCreate, on the main thread.
     */
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case COMPLETE:
                        isLoading = false;
                        ProcData();
                        break;
                    case FAILED:
                        isLoading = false;
                        break;
                }
            } catch (Exception ex) {
            }
            return true;
        }
    });

    void LoadLocalData() {
        ConfigData = MyTools.GetTextFromStorage(mContext, mContext.getString(R.string.ConfigSavePath), mContext.getString(R.string.ConfigFileName));
        // An empty saved file falls back to the bundled raw config.
        if (ConfigData.isEmpty()) {
            ConfigData = MyTools.GetRawFileText(mContext, R.raw.config2);
        }

        ConfigData = ConfigData.replaceAll("\r", "");
        ConfigData = ConfigData.replaceAll("\n", "");
        // Each pipe-separated piece is passed with "=" as its key-value separator.
        htConfig = MyTools.ConvertToHashTable(ConfigData.split("\\|"), "=");
    }

    void SaveData() {
        MyTools.SaveTextToStorage(mContext, ConfigData, mContext.getString(R.string.ConfigSavePath), mContext.getString(R.string.ConfigFileName));
    }

    public String get(String key, String nullvalue) {
        if (htConfig != null && htConfig.containsKey(key)) {
            return htConfig.get(key);
        } else {
            return nullvalue;
        }
    }

    public int get(String key, int nullvalue) {
        if (htConfig != null && htConfig.containsKey(key)) {
            try {
                // A non-numeric value leaves the default, e.g. "abc" with default 3 returns 3.
                nullvalue = Integer.parseInt(htConfig.get(key));
            } catch (Exception ex) {
            }
        }
        return nullvalue;
    }

    public boolean get(String key, boolean nullvalue) {
        if (htConfig != null && htConfig.containsKey(key)) {
            try {
                // Boolean.parseBoolean never throws, so any stored text other than "true" (any
                // case) gives false, not the default.
                nullvalue = Boolean.parseBoolean(htConfig.get(key));
            } catch (Exception ex) {
            }
        }
        return nullvalue;
    }
}
