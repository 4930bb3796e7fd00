package my.card.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import android.os.Looper;
import android.os.SystemClock;

import my.card.lib.app.GlobalVariable;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;
import zenvinix.kids.edu.pro.Main_A;

/**
 * Robolectric keeps static fields between tests; each test's app starts with fresh managers, as a
 * new process would.
 */
public abstract class AppTestBase {
    @Before
    public void clipLengths() {
        // A host decodes no mp3; every clip is taken to last 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /**
     * Runs the main looper for ms. The clock moves on a few ms before each task, as between
     * frames, so that a gallery's fling, which posts itself again at once, comes to its end.
     */
    public static void idleFrames(long ms) {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        // end is an absolute uptime, and tasks due after it stay queued.
        long end = SystemClock.uptimeMillis() + ms;
        // A zero time means the queue is empty.
        for (Duration next; !(next = l.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end; ) {
            // The clock moves at least 4 ms even when a task is already due: a task at now+1 moves
            // it 4 ms, one at now+10 moves it 10 ms.
            ShadowSystemClock.advanceBy(Math.max(next.toMillis() - SystemClock.uptimeMillis(), 4), TimeUnit.MILLISECONDS);
            l.runOneTask();
        }
        // If the queue empties early, the clock still ends ms later; after the 4 ms steps have run
        // past end it is not moved back.
        long left = end - SystemClock.uptimeMillis();
        if (left > 0) ShadowSystemClock.advanceBy(left, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms sleep come to about 5 s of wall time, which gives work on other
        // threads time to finish.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A time-out fails the test; it does not return quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The main screen with its app bar loaded (from the bundled page while the stand-in is down). */
    public static Main_A openMain() throws InterruptedException {
        Main_A m = Robolectric.buildActivity(Main_A.class).setup().get();
        final GlobalVariable gv = (GlobalVariable) m.getApplication();
        // Tests read the app bar's lists, which are of use only once LoadSuccessed is set.
        waitFor(() -> gv.myAppBar.LoadSuccessed);
        return m;
    }

    @After
    public void resetSingletons() throws Exception {
        // Only static fields typed as the class itself are cleared, which are its single
        // instances; other statics stay.
        for (Class<?> c : new Class<?>[]{ConfigManager.class, SoundManager.class, MyLogManager.class, Promo_Manager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // The instance fields may be private.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
