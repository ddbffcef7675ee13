/* Stand-in for the AppLovin SDK's full-screen ad screen (interstitial, rewarded; AppLovin and MAX):
   shows the served creative for PLAY_MILLIS (its "video"), with a close button (tag "close"); tapping
   the creative is a click. It tells its Session when it is shown, clicked, played to the end and closed.
   Named as the SDK's code knows AppLovin's screen (ADS.CLASS.APPLOVIN, for the ARPM label). Not in the
   SDK's manifest (the AppLovin SDK's own manifest declares its screen); tests build it from the intent. */
package com.applovin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import stub.applovin.ServedAd;

public class AppLovinWebViewActivity extends Activity {
    public static final long PLAY_MILLIS = 15000;
    private static final String EXTRA_SESSION = "com.applovin.sdk.session";
    private static final Map<Integer, Object[]> PENDING = new HashMap<>();
    private static int nextId;

    public interface Session {
        void shown();

        void clicked();

        void completed();

        void closed(double percentViewed, boolean fullyWatched);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;
    private long shownAt;
    private boolean fullyWatched;

    /** Starts the screen for ad from context (a new task when it is no Activity). */
    public static void show(Context context, ServedAd ad, Session session) {
        int id;
        synchronized (PENDING) {
            id = ++nextId;
            PENDING.put(id, new Object[]{ad, session});
        }
        Intent intent = new Intent(context, AppLovinWebViewActivity.class).putExtra(EXTRA_SESSION, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] pending;
        synchronized (PENDING) {
            pending = PENDING.remove(getIntent().getIntExtra(EXTRA_SESSION, 0));
        }
        if (pending == null) {
            finish();
            return;
        }
        ServedAd ad = (ServedAd) pending[0];
        session = (Session) pending[1];

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(ad.createView(this, new Runnable() {
            @Override
            public void run() {
                session.clicked();
            }
        }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("X");
        close.setTag("close");
        close.setContentDescription("close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        shownAt = SystemClock.uptimeMillis();
        handler.postDelayed(played, PLAY_MILLIS);
        session.shown();
    }

    private final Runnable played = new Runnable() {
        @Override
        public void run() {
            fullyWatched = true;
            session.completed();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            handler.removeCallbacks(played);
            // The viewed share is timed against the fixed PLAY_MILLIS timer rather than a real
            // video. For example, closing after 6000 ms gives 100.0 × 6000 / 15000 = 40 percent,
            // and once the timer has fired the share is 100.
            double percent = fullyWatched ? 100
                    : Math.min(100, 100.0 * (SystemClock.uptimeMillis() - shownAt) / PLAY_MILLIS);
            session.closed(percent, fullyWatched);
        }
    }
}
