/*
 * Keeps one looping MediaPlayer per URI string in a concurrent map, so a sound can be stopped with
 * the same string it was started with. play creates a player and registers it. It then starts the
 * player at once, or after delayPlay milliseconds once failures have raised that delay. stop
 * releases a player and removes its entry, and stopAll applies stop to every key.
 */
package xyz.renvozo.minitelolet;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class MediaPlayerPool {

    private static String TAG = "MediaPlayerPool";
    ConcurrentHashMap<String, MediaPlayer> map = new ConcurrentHashMap<String, MediaPlayer>();
    MainActivity parent;
    int delayPlay = 0;

    public MediaPlayerPool(MainActivity parent) {
        this.parent = parent;
    }

    public void play(String uriString) {
        System.out.println("playing " + uriString);
        try {
            final MediaPlayer player = MediaPlayer.create(parent.getApplicationContext(), Uri.parse(uriString));
            // Registered before starting, so stop can find the player even while a delayed start
            // is pending.
            map.put(uriString, player);
            player.setLooping(true);
            if (delayPlay > 0) {
                // A Handler with no arguments posts to the current thread's looper, here the UI
                // thread that delivers touch events.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // stop may have released this player before its start came due.
                        if (map.get(uriString) == player) {
                            player.start();
                        }
                    }
                }, delayPlay);
            } else {
                player.start();
            }
        } catch (Exception e) {
            // Back off on failures by delaying later starts, capped at 200 ms
            delayPlay += 50;
            if (delayPlay > 200) {
                delayPlay = 200;
                parent.refresh();
            }
            Log.d(TAG, "Error in playing sound");
        }
    }


    public void stop(String uriString) {
        MediaPlayer player = map.get(uriString);
        // An unknown URI leaves the map untouched and only logs its size.
        if (player != null) {

            try {
                if (player.isPlaying()) {
                    player.reset();
                    player.stop();
                }
                player.release();
                // The entry is removed only after release succeeds. A failure leaves it in the map
                // and logs it.
                map.remove(uriString);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        Log.d(TAG, "Count " + map.size());
    }


    public void stopAll() {
        // Iterating a ConcurrentHashMap's key set while stop removes entries does not throw a
        // ConcurrentModificationException.
        for (final String uri : map.keySet()) {
            this.stop(uri);
        }
        // Clears the entries that stop left after an error.
        map.clear();
    }
}
