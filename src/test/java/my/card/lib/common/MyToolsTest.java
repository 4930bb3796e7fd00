/*
 * Exercises MyTools helpers on fixed input: splitting strings into tables, random picks with
 * include and exclude lists, cutting a substring between tokens, parsing with a default, and
 * resource lookup by name.
 */
package my.card.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.card.lib.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest extends AppTestBase {
    @Test
    public void hashTableSplitsAtFirstSeparator() {
        // Only the first "|" splits, so "cat" keeps "1.2|0.9|4" as its value.
        Hashtable<String, String> ht = MyTools.ConvertToHashTable(new String[]{"cat|1.2|0.9|4", "dog"});
        assertEquals("1.2|0.9|4", ht.get("cat"));
        // An entry with no separator maps to an empty value.
        assertEquals("", ht.get("dog"));
        // String.split drops the trailing empty piece, so two entries result; "url" splits only at
        // its first "=" and keeps "?q=2".
        ht = MyTools.ConvertToHashTable("a=1|url=http://x/?q=2|".split("\\|"), "=");
        assertEquals("1", ht.get("a"));
        assertEquals("http://x/?q=2", ht.get("url"));
        assertEquals(2, ht.size());
    }

    @Test
    public void randomPicksKeepIncludeAndAvoidExclude() {
        for (int round = 0; round < 20; round++) {
            // Range 0 to 9, five picks, 7 forced in, 0 to 3 kept out: 7 comes first and the other
            // four are distinct values from 4 to 9.
            List<Integer> picks = MyTools.GetRandomCount2(0, 9, 5, new int[]{7}, new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3)));
            assertEquals(5, picks.size());
            assertEquals(7, (int) picks.get(0));
            assertEquals(5, new HashSet<Integer>(picks).size());
            for (int v : picks) assertTrue(v >= 4 && v <= 9);
        }
    }

    @Test
    public void randomPicksFallBackToExcludedWhenTooFewLeft() {
        // Only 0 and 4 are left after excluding 0, 1 and 3, with 2 forced in, so excluded values
        // fill the five picks and all of 0 to 4 appear.
        List<Integer> picks = MyTools.GetRandomCount2(0, 4, 5, new int[]{2}, new ArrayList<Integer>(Arrays.asList(0, 1, 3)));
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4)), new HashSet<Integer>(picks));
        // Asking 9 picks from the four values 0 to 3 gives just four.
        assertEquals(4, MyTools.GetRandomCount2(0, 3, 9, null, null).size());
        Integer[] perm = MyTools.GetRandomArray(0, 8, 9, null);
        // Nine values from 0 to 8 all distinct: a full shuffle.
        assertEquals(9, new HashSet<Integer>(Arrays.asList(perm)).size());
    }

    @Test
    public void cutStringAndParseFallbacks() {
        String page = "a.b;1;x|zenvinix.kids.edu.pro;2;Y;T;M|";
        // Returns the text after the start token up to the next end token.
        assertEquals(";2;Y;T;M", MyTools.CutString(page, "zenvinix.kids.edu.pro", "|"));
        assertEquals("", MyTools.CutString(page, "no.such.pkg", "|"));
        // A start token with no end token after it also gives an empty string.
        assertEquals("", MyTools.CutString("pkg;no end", "pkg", "|"));
        // The leading space still parses; unparseable text gives the default.
        assertEquals(1.5f, MyTools.TryParseFloat(" 1.5", 9f), 0f);
        assertEquals(9f, MyTools.TryParseFloat("x", 9f), 0f);
        assertEquals(5, MyTools.TryParseInt("", 5));
    }

    @Test
    public void resourceIdByNameIsZeroWhenMissing() {
        // An unknown resource name gives 0.
        assertEquals(0, MyTools.getResourceIdByName(RuntimeEnvironment.getApplication(), "array", "cards_data2_nope_a"));
        assertFalse(0 == MyTools.getResourceIdByName(RuntimeEnvironment.getApplication(), "string", "cid"));
    }
}
