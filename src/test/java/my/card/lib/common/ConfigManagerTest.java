/*
 * Checks the config loaded at app start: the category id, a string value, and the default that get
 * returns for a missing key.
 */
package my.card.lib.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.card.lib.AppTestBase;
import my.card.lib.app.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest extends AppTestBase {
    @Test
    public void appStartLoadsBundledConfig() {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        assertEquals("c01a", gv.CateID);
        ConfigManager cfg = gv.mConfigManager;
        assertEquals("http://localhost:8765/log/regphone", cfg.get("LogRegPhoneUrl", ""));
        assertEquals("none", cfg.get("NoSuchKey", "none"));
        assertEquals(7, cfg.get("NoSuchKey", 7));
        // A key that holds text, asked for with an int default, also gives back the default.
        assertEquals(7, cfg.get("LogRegPhoneUrl", 7));
    }
}
