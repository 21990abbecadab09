/*
 * Drives MainActivity under Robolectric by sending raw touch events to its four buttons, then
 * checks the count label, the players held in its mediaPlayerPool field and their shadow states.
 * Before each test, knowSounds registers the four raw sound URIs with the shadow player so they
 * can load, and launch starts the activity through the package's launcher intent. The tests expect
 * a held button to loop its sound until it is released or cancelled, only a long press to raise a
 * count that a new launch still shows, and repeated load failures to grow a play delay and release
 * every player.
 */
package xyz.renvozo.minitelolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Indexed by n - 1 in touch, so sound n belongs to BUTTONS[n - 1].
     */
    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    @Before
    public void knowSounds() {
        for (int n = 1; n <= 4; n++) {
            // MediaInfo takes a 400 ms duration and a 0 ms preparation delay, so each sound
            // prepares at once.
            ShadowMediaPlayer.addMediaInfo(dataSource(n), new MediaInfo(400, 0));
        }
    }

    @Test
    public void launcherStartsMainActivityShowingTheCount() {
        assertEquals("Mini Telolet : 0", label(launch()));
    }

    @Test
    public void holdingAButtonLoopsItsSoundUntilReleased() {
        MainActivity activity = launch();
        // Reads the private field by name, so renaming that field in MainActivity breaks these
        // tests.
        MediaPlayerPool pool = ReflectionHelpers.getField(activity, "mediaPlayerPool");
        for (int n = 1; n <= 4; n++) {
            touch(activity, n, MotionEvent.ACTION_DOWN);
            MediaPlayer player = pool.map.get(uri(n));
            // Each release must empty the pool before the next button is pressed, so the size
            // stays at one.
            assertEquals(1, pool.map.size());
            assertTrue(player.isPlaying());
            assertTrue(player.isLooping());
            // Button 4 ends with ACTION_CANCEL to check that a cancelled touch stops its sound
            // like a release.
            touch(activity, n, n == 4 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP);
            assertTrue(pool.map.isEmpty());
            // END is the shadow state after release(), so the player is freed, not only stopped.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void onlyPressesOfHalfASecondAreCountedAndKept() throws InterruptedException {
        MainActivity activity = launch();
        // Down then up with no wait is too short, so the label stays at 0.
        touch(activity, 1, MotionEvent.ACTION_DOWN);
        touch(activity, 1, MotionEvent.ACTION_UP);
        assertEquals("Mini Telolet : 0", label(activity));
        touch(activity, 2, MotionEvent.ACTION_DOWN);
        // 510 ms leaves a 10 ms margin over the half second.
        Thread.sleep(510);
        touch(activity, 2, MotionEvent.ACTION_UP);
        assertEquals("Mini Telolet : 1", label(activity));
        // A freshly launched activity also shows 1, so the count outlives the activity.
        assertEquals("Mini Telolet : 1", label(launch()));
    }

    @Test
    public void repeatedFailuresBackOffThenStopAllPlayers() {
        // Every load of sound 1 now throws IOException, so each tap of button 1 is a failure.
        ShadowMediaPlayer.addException(dataSource(1), new IOException());
        MainActivity activity = launch();
        MediaPlayerPool pool = ReflectionHelpers.getField(activity, "mediaPlayerPool");
        // Button 2 stays held through the failures to show they also release a working player.
        touch(activity, 2, MotionEvent.ACTION_DOWN);
        MediaPlayer held = pool.map.get(uri(2));
        // delayPlay is 50 after the first failure and rises by 50 each time until it stops at 200,
        // so the fifth failure still reads 200.
        for (int delay : new int[] {50, 100, 150, 200, 200}) {
            touch(activity, 1, MotionEvent.ACTION_DOWN);
            touch(activity, 1, MotionEvent.ACTION_UP);
            assertEquals(delay, pool.delayPlay);
        }
        assertTrue(pool.map.isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(held).getState());

        touch(activity, 3, MotionEvent.ACTION_DOWN);
        MediaPlayer later = pool.map.get(uri(3));
        // With the delay at 200 ms, sound 3 waits on the main looper: at 199 ms it has not
        // started, at 200 ms it has.
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        assertFalse(later.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(later.isPlaying());

        touch(activity, 4, MotionEvent.ACTION_DOWN);
        MediaPlayer tapped = pool.map.get(uri(4));
        // Released before the delayed start, so after the 200 ms pass it must be in END rather
        // than playing.
        touch(activity, 4, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tapped).getState());
    }

    private static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("xyz.renvozo.minitelolet");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.viewTeloletCount)).getText().toString();
    }

    private static void touch(MainActivity activity, int n, int action) {
        // Down time, event time, x, y and meta state are all 0; only the action varies.
        activity.findViewById(BUTTONS[n - 1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static String uri(int n) {
        // This string is both the pool key and the shadow data source, so it must match the URI
        // the app builds.
        return "android.resource://xyz.renvozo.minitelolet/raw/mini1_sound" + n;
    }

    private static DataSource dataSource(int n) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri(n)));
    }
}
