package my.card.lib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;

/**
 * Robolectric keeps static fields between tests; each test's app starts with fresh managers, as a
 * new process would.
 */
public abstract class AppTestBase {
    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ConfigManager.class, SoundManager.class, MyLogManager.class, Promo_Manager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
