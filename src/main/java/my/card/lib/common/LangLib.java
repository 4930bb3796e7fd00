/*
 * Resolves and applies the app's display language. A chosen language code is kept in shared
 * preferences named after the category id. LanguageInit switches the resources' locale to match
 * that code. GetLanguageId falls back to the device locale, or to "en" when that locale matches no
 * supported code. The index helpers match the locale string by prefix against a resource array, a
 * given array or a fixed list.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class LangLib {
    /**
     * Same key string as MyActivity.PREF_LANGUAGE, so both read the same stored choice.
     */
    final static String PREF_LANGUAGE = "AppLangCode";

    public static String GetResLangCode(Context ctx) {
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();

        // Locale.toString gives forms such as "en_US" or "zh_TW", which the prefix checks in this
        // class compare against.
        return conf.locale.toString();
    }

    public static String GetLanguageId(Context ctx) {
        GlobalVariable gv = (GlobalVariable) ctx.getApplicationContext();
        // The preference file is named by CateID, so each category keeps its own language choice.
        SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

        Resources res = ctx.getResources();

        Configuration conf = res.getConfiguration();

        String LangCode = "";
        LangCode = settings.getString(PREF_LANGUAGE, LangCode);

        // When nothing is saved: a device locale that matches no LanguageCodes entry gives "en",
        // while a matching one such as "ja_JP" is returned as is.
        if (LangCode == "") {
            if (GetLangIdx(ctx) == -1) {
                LangCode = "en";

            } else {
                LangCode = conf.locale.toString();
            }
        }

        return LangCode;
    }

    public static void LanguageInit(Context ctx) {
        GlobalVariable gv = (GlobalVariable) ctx.getApplicationContext();
        SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

        String LangCode = settings.getString(PREF_LANGUAGE, "");

        Resources res = ctx.getResources();

        Configuration conf = res.getConfiguration();

        boolean isChanged = false;

        if (LangCode != "") {
            // The prefix check skips work when the locale already matches, e.g. a saved "zh_TW" on
            // a "zh_TW" device; unrecognised saved codes switch to English.
            if (!conf.locale.toString().startsWith(LangCode)) {
                if (LangCode.startsWith("zh_TW"))
                    conf.locale = Locale.TRADITIONAL_CHINESE;
                else if (LangCode.startsWith("zh_CN"))
                    conf.locale = Locale.SIMPLIFIED_CHINESE;
                else if (LangCode.startsWith("ja"))
                    conf.locale = Locale.JAPANESE;
                else if (LangCode.startsWith("ko"))
                    conf.locale = Locale.KOREAN;
                else if (LangCode.startsWith("es"))
                    conf.locale = new Locale("es", "ES");
                else if (LangCode.startsWith("de"))
                    conf.locale = Locale.GERMAN;
                else
                    conf.locale = Locale.ENGLISH;

                isChanged = true;
            }
        }


        if (isChanged) {
            // The configuration is updated only when the locale was changed above.
            res.updateConfiguration(conf, null);
        }
    }

    public static int GetLangIdx(Context ctx) {
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        String[] aryLangCodes = res.getStringArray(R.array.LanguageCodes);
        // The first match wins, so array order matters when one code is a prefix of another, e.g.
        // "zh" placed before "zh_TW" would catch both.
        for (int i = 0; i < aryLangCodes.length; i++) {
            if (conf.locale.toString().startsWith(aryLangCodes[i])) {
                return i;
            }
        }

        return -1;
    }

    public static int GetLangIdx2(Context ctx, String[] aryLanguageCodes) {
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        for (int i = 0; i < aryLanguageCodes.length; i++) {
            if (conf.locale.toString().startsWith(aryLanguageCodes[i])) {
                return i;
            }
        }

        return -1;
    }


    public static int GetLangPos(String LangCode) {
        // The lowercased input is compared with lowercase codes, e.g. "zh_TW" gives 2; an input
        // that matches nothing gives 0, the same as "en".
        String[] aryLangCodes = "en;empty;zh_tw;zh_cn;ja;es;ko;de".split("\\;");
        for (int i = 0; i < aryLangCodes.length; i++) {
            if (LangCode.toLowerCase().startsWith(aryLangCodes[i])) {
                return i;
            }
        }

        return 0;
    }

    public static String GetLangName(Context ctx) {
        String[] aryLanguages = ctx.getResources().getStringArray(R.array.LanguageNames);
        // A locale that is not listed (GetLangIdx gives -1) gets the first language's name.
        return aryLanguages[Math.max(GetLangIdx(ctx), 0)];
    }
}
