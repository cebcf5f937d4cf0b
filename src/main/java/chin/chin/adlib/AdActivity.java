/*
 * Base screen for full-screen cross-promo ads. onCreate reads the ad's extras from the launching
 * intent, starts a once-per-second countdown on the main-thread handler, and makes the close
 * button and the whole layout click targets. Subclasses must call setContentView before
 * super.onCreate, because the view lookups happen here. When the countdown runs out the close
 * button appears, and closing or clicking reports to CrossPromo and finishes.
 */
package chin.chin.adlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

public abstract class AdActivity extends Activity {
    protected String placement;
    protected String bannerId;
    protected String assetUrl;
    protected String clickUrl;
    protected Intent clickIntent;

    protected int timeRemaining;
    protected Button countdownView;
    protected ImageButton closeButton;

    /**
     * The handler is created with the activity instance on the main thread, so the countdown
     * runnable runs on that thread and may touch views.
     */
    protected final Handler handler = new Handler();
    protected Runnable countdownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle extras = getIntent().getExtras();
            // The float extra is truncated toward zero, so 5.9 gives 5 seconds. A missing extras
            // bundle makes this throw, which lands in the catch below and closes the ad.
            timeRemaining = (int) extras.getFloat("time");
            assetUrl = extras.getString("assetUrl");
            placement = extras.getString("placement");
            bannerId = extras.getString("bannerId");
            clickUrl = extras.getString("url");
            // Any failure from here on is logged and closes the ad, since the views and listeners
            // that follow stay unset.
            clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));

            countdownView = (Button) findViewById(R.id.countdown);
            startCountdown();

            closeButton = (ImageButton) findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
            // Stays hidden until the countdown ends, while the layout click below stays live.
            closeButton.setVisibility(View.INVISIBLE);

            findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAdClicked();
                }
            });

            Logger.debug("CrossPromo",
                    "AdActivity { assetUrl: " + assetUrl +
                            ", placement: " + placement +
                            ", bannerId: " + bannerId +
                            ", time: " + timeRemaining +
                            ", clickUrl: " + clickUrl + "}");
        } catch (Exception e) {
            Logger.logError("CrossPromo", e);
            onCloseClicked();
        }
    }

    // locks the activity to the orientation matching the current display rotation
    void lockOrientation() {
        int orientation;
        switch (((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }

        setRequestedOrientation(orientation);
    }

    /**
     * Each tick shows timeRemaining, then decrements it. With time 3, the ticks at 0, 1 and 2
     * seconds show 3, 2 and 1. The tick at 3 seconds sets 0, drops to -1, hides the counter and
     * reveals the close button, so 0 is never seen on screen. With time 0 the close button shows
     * on the first tick.
     */
    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownView.setText("" + timeRemaining);
                timeRemaining--;
                if (timeRemaining < 0) {
                    countdownView.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    handler.postDelayed(countdownTask, 1000);
                }
            }
        };
        handler.post(countdownTask);
    }

    protected void onCloseClicked() {
        CrossPromo.notifyClosed(placement, bannerId);
        finish();
    }

    protected void onAdClicked() {
        CrossPromo.notifyClicked(placement, bannerId);
        startActivity(clickIntent);
        finish();
    }

    /**
     * Left empty, so the back key does not close the ad; only the close button or an ad click ends
     * it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, which would otherwise keep touching this activity's views after it
        // is gone.
        handler.removeCallbacks(countdownTask);
    }
}
