package stub.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in helper (no outside counterpart) shared by the Pangle, Fyber, PubMatic and Criteo
 * stand-ins: the full-screen screen their interstitial and rewarded ads show. It is a full-screen
 * window over the given context with the creative's text and a close button. It reports when it is
 * shown, when its playback ends ({@link #PLAY_MILLIS} after showing, on the main looper's clock) and
 * when it is closed (close button or back), telling whether the playback had ended by then.
 * A tap on the creative counts as a click; the close button carries the tag "close".
 */
public final class FullScreenAdScreen {

    /** How long the creative "plays" before the reward is earned. */
    public static final long PLAY_MILLIS = 5000L;

    /** What the network's ad object hears from its screen. */
    public interface Events {
        void onShown();

        void onClicked();

        void onPlaybackEnded();

        void onClosed(boolean playbackEnded);
    }

    private FullScreenAdScreen() {
    }

    /**
     * Opens the screen on the main thread.
     *
     * @param context an Activity, or the application when the network gives none
     * @param creative the text the creative shows
     */
    public static void show(final Context context, final String creative, final Events events) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    events.onClosed(false);
                    return;
                }
                open(context, creative, events, main);
            }
        });
    }

    private static void open(Context context, String creative, final Events events, final Handler main) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final boolean[] ended = {false};
        final Runnable playback = new Runnable() {
            @Override
            public void run() {
                ended[0] = true;
                events.onPlaybackEnded();
            }
        };

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        TextView creativeView = new TextView(context);
        creativeView.setText(creative);
        creativeView.setTextColor(Color.WHITE);
        creativeView.setGravity(Gravity.CENTER);
        creativeView.setOnClickListener(v -> events.onClicked());
        root.addView(creativeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("X");
        close.setContentDescription("close");
        close.setTag("close");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(true);

        dialog.setOnShowListener(d -> {
            events.onShown();
            main.postDelayed(playback, PLAY_MILLIS);
        });
        dialog.setOnDismissListener(d -> {
            main.removeCallbacks(playback);
            events.onClosed(ended[0]);
        });
        dialog.show();
    }
}
