/*
 * Plays a looping sound while one of four image buttons is held, counts holds that last at least
 * half a second, and shows that count. It keeps the count in the activity's private preferences
 * and loads a banner ad. One touch listener serves all four buttons. On a press it builds a raw
 * resource URI from idTab and the button's tag and asks the MediaPlayerPool to play it. On release
 * or cancel it stops the same URI and may add to the count. The pool calls refresh back to silence
 * every player.
 */
package xyz.renvozo.minitelolet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    /**
     * Time of the latest press in milliseconds, used to measure how long the button was held.
     */
    private long startPress;
    private int lastButton;
    /**
     * Part of every resource name built below, so it picks the set of sounds the buttons play.
     */
    private int idTab = 1;
    private MediaPlayerPool mediaPlayerPool;
    private TextView viewTeloletCount;
    /**
     * In-memory copy of the persisted count, loaded by getTeloletCount and raised by
     * addTeloletCount.
     */
    private int teloletCount;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mediaPlayerPool = new MediaPlayerPool(this);

        viewTeloletCount = findViewById(R.id.viewTeloletCount);

        final ImageButton telolet1 = findViewById(R.id.button1);
        final ImageButton telolet2 = findViewById(R.id.button2);
        final ImageButton telolet3 = findViewById(R.id.button3);
        final ImageButton telolet4 = findViewById(R.id.button4);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    v.setPressed(true);
                } catch (Exception e) {
                }
                // Each button's tag must parse as an integer, counted from zero: tag "0" with
                // idTab 1 gives ".../raw/mini1_sound1".
                int idButton = Integer.parseInt(v.getTag().toString()) + 1;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mediaPlayerPool.play("android.resource://xyz.renvozo.minitelolet/raw/mini" + idTab + "_sound" + idButton);
                    startPress = System.currentTimeMillis();
                    lastButton = idButton;
                    // Returning true claims the gesture, so this view goes on to receive the up or
                    // cancel event that stops the sound.
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mediaPlayerPool.stop("android.resource://xyz.renvozo.minitelolet/raw/mini" + idTab + "_sound" + idButton);
                    // Only presses held for at least half a second are counted
                    if (System.currentTimeMillis() - startPress >= 500) {
                        addTeloletCount();
                        // Resetting the start time means another up or cancel without a fresh
                        // press measures near zero and is not counted again.
                        startPress = System.currentTimeMillis();
                    }
                }
                return false;
            }
        };

        telolet1.setOnTouchListener(touchListener);
        telolet2.setOnTouchListener(touchListener);
        telolet3.setOnTouchListener(touchListener);
        telolet4.setOnTouchListener(touchListener);

        // Runs after viewTeloletCount is found, because it writes the loaded count into that view.
        getTeloletCount();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("7CB97498A1E319961310369DEDFD59E1");
        builder.addTestDevice("9B951AD65AE6F6E7913B0BE796903D0B");
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
    }

    public void getTeloletCount() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // Reads the value under the string resource key, or 0 when nothing has been stored yet.
        teloletCount = sharedPref.getInt(getString(R.string.telolet_count), 0);
        viewTeloletCount.setText(getString(R.string.app_name) + " : " + teloletCount);
    }

    private void addTeloletCount() {
        teloletCount++;
        viewTeloletCount.setText(getString(R.string.app_name) + " : " + teloletCount);
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.telolet_count), teloletCount);
        // apply saves in the background, so the label updates first and storage follows.
        editor.apply();
    }

    /**
     * Called by MediaPlayerPool once its failure delay reaches the cap, to stop and release every
     * playing sound.
     */
    public void refresh() {
        mediaPlayerPool.stopAll();
    }
}
