/* Stand-in for the full-screen ad screens of the IronSource, Unity Ads and Vungle SDKs (Unity's is its
   subclass com.unity3d.services.ads.adunit.AdUnitActivity). It shows the served creative (tapping it is a
   click) and a close button (tag "close"); the creative "plays" for PLAY_MILLIS. It tells its Session when
   it is shown, clicked, played to the end and closed. Also makes the creative views of the banners.
   Not in the SDK's manifest (each network SDK's own manifest declares its screen); tests build it from
   the intent. */
package stub.adnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdScreenActivity extends Activity {
    public static final long PLAY_MILLIS = 15000;
    private static final String EXTRA_SESSION = "stub.adnet.session";
    private static final Map<Integer, Object[]> PENDING = new HashMap<>();
    private static int nextId;

    public interface Session {
        void shown();

        void clicked();

        void played();

        void closed(boolean played, boolean clicked);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;
    private boolean played;
    private boolean clicked;

    /** Opens screen (this class or a subclass) for creative from context (a new task when it is no Activity). */
    public static void show(Context context, Class<? extends AdScreenActivity> screen, String creative,
                            String caption, Session session) {
        int id;
        synchronized (PENDING) {
            id = ++nextId;
            PENDING.put(id, new Object[]{creative, caption, session});
        }
        Intent intent = new Intent(context, screen).putExtra(EXTRA_SESSION, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A creative as a view of w x h dp (-1: fill the parent); a tap runs onClick. */
    public static View creativeView(Context context, String creative, int widthDp, int heightDp, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(creative);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTag("creative");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        view.setLayoutParams(new FrameLayout.LayoutParams(px(context, widthDp), px(context, heightDp), Gravity.CENTER));
        return view;
    }

    private static int px(Context context, int dp) {
        return dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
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
        session = (Session) pending[2];
        String caption = (String) pending[1];
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(creativeView(this, pending[0] + (caption == null ? "" : "\n" + caption), -1, -1, new Runnable() {
            @Override
            public void run() {
                clicked = true;
                session.clicked();
            }
        }));
        Button close = new Button(this);
        close.setText("X");
        close.setTag("close");
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        handler.postDelayed(playedToEnd, PLAY_MILLIS);
        session.shown();
    }

    private final Runnable playedToEnd = new Runnable() {
        @Override
        public void run() {
            played = true;
            session.played();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            handler.removeCallbacks(playedToEnd);
            session.closed(played, clicked);
            session = null;
        }
    }
}
