/*
 * Reads card data for the current category from the app's resources and derives per-card values
 * from it. It uses the application object for the category id, the resource id of the card list
 * and the finish counters. Rows are pipe-separated, and the first field of each main-array row is
 * the card name. Values found for a card in the type-specific array are read by field position as
 * scale, shrink ratio and supported puzzle modes. Each puzzle lookup rebuilds its table from the
 * array it is given, or loads the array when passed null.
 */
package my.card.lib.app;

import android.content.Context;

import java.util.Hashtable;

import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;

public class AppData {
    public GlobalVariable gv;
    public Context ctx;

    public AppData(Context context) {
        ctx = context;
        // The cast only works when the manifest registers GlobalVariable as the application class;
        // otherwise it throws ClassCastException.
        gv = (GlobalVariable) ctx.getApplicationContext();
    }

    public void SaveData() {
    }

    public void RestoreData() {
    }

    public boolean isTestMode() {
        // Test mode is on only when the string resource is exactly "Y"; any other value, "y"
        // included, means off.
        return ctx.getString(R.string.test_mode).equals("Y");
    }

    public String[] GetDataArray() {
        // Uses whatever resource id GlobalVariable holds; while that id is still 0 the lookup
        // throws Resources.NotFoundException.
        return ctx.getResources().getStringArray(gv.Cards_Data_Array_ResId);
    }

    public String[] GetData2Array(String card_type) {
        // The array name is built from its parts, e.g. CateID "c1" and card_type "t" give
        // "cards_data2_c1_t".
        int res_id = MyTools.getResourceIdByName(ctx, "array", "cards_data2_" + gv.CateID + "_" + card_type);

        return ctx.getResources().getStringArray(res_id);
    }

    public String GetCardName(String[] DataArray, int CardIdx, boolean toLowerCase) {
        if (DataArray == null) {
            DataArray = GetDataArray();
        }

        String CardName = "";
        if (CardIdx < DataArray.length) {
            // Only the part before the first pipe is kept, e.g. "Apple|x|y" gives "Apple".
            CardName = DataArray[CardIdx].split("\\|")[0];
            if (toLowerCase) {
                CardName = CardName.toLowerCase();
            }
        }
        return CardName;
    }

    public float GetPuzzleScaleRatio(String[] DataArray2, String CardName, String card_type) {

        float scale_bmp = 1;
        // A null array makes every call reload and reparse it, so callers doing several lookups
        // can pass one preloaded array.
        Hashtable<String, String> ht = MyTools.ConvertToHashTable(DataArray2 == null ? GetData2Array(card_type) : DataArray2);

        if (ht.containsKey(CardName)) {
            // Field 0 of the card's value is the scale, with 1.0f passed as the fallback; cards
            // without an entry keep 1.
            scale_bmp = MyTools.TryParseFloat(ht.get(CardName).toString().split("\\|")[0], 1.0f);
        }

        return scale_bmp;
    }

    public float GetPuzzleShrinkRatio(String[] DataArray2, String CardName, String card_type) {

        float shrinkRatio = 1;
        Hashtable<String, String> ht = MyTools.ConvertToHashTable(DataArray2 == null ? GetData2Array(card_type) : DataArray2);

        if (ht.containsKey(CardName)) {
            // Field 1 is the shrink ratio; a value with only one field makes the [1] index throw
            // ArrayIndexOutOfBoundsException.
            shrinkRatio = MyTools.TryParseFloat(ht.get(CardName).toString().split("\\|")[1], 1.0f);
        }

        return shrinkRatio;
    }

    public int GetSupportPuzzleModes(String[] DataArray2, String CardName, String card_type) {

        // 5 is both the result for an unlisted card and the fallback passed for field 2.
        int support_puzzle_mode = 5;
        Hashtable<String, String> ht = MyTools.ConvertToHashTable(DataArray2 == null ? GetData2Array(card_type) : DataArray2);

        if (ht.containsKey(CardName)) {
            support_puzzle_mode = MyTools.TryParseInt(ht.get(CardName).toString().split("\\|")[2], 5);
        }

        return support_puzzle_mode;
    }

    public boolean isProVersion(Context context) {
        // This is a substring test on the package name, so a ".pro" anywhere in it counts.
        return context.getPackageName().toLowerCase().contains(".pro");
    }

    public int getTotalCardsCount(String[] DataArray) {
        if (DataArray == null) {
            DataArray = GetDataArray();
        }

        return DataArray.length;
    }

    public int getFinishCount() {
        // In visual memory mode the card view model supplies the count; otherwise puzzles and
        // speech taps are summed, e.g. 3 puzzles and 4 taps give 7.
        if (gv.vm_card != null && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
            return gv.vm_card.GetVMCardFinishCount();
        else
            return gv.PuzzleFinishCount + gv.ClickSpeechCount;
    }
}
