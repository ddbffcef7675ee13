/*
 * Adds a half-transparent draggable handle on top of a host ViewGroup and reports a short tap on
 * it through OnWidgetListener. add inflates the widget once per host and sizes its frame to the
 * host's measured size through setLayoutSize. It then attaches a touch listener that moves the
 * handle with the finger and treats small movements as clicks.
 */
package com.prilatec.sdk.arpm;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.R;

public class ARPMLabelWidget {

    /**
     * Makes the widget's frame the same size as the host's current measurement. A zero measurement
     * leaves the frame collapsed, which is why add waits for layout before calling this.
     */
    private static void setLayoutSize(ViewGroup layout, FrameLayout frameLayout) {
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layout.getMeasuredWidth(), layout.getMeasuredHeight());
            layoutParams.width = layout.getMeasuredWidth();
            layoutParams.height = layout.getMeasuredHeight();
            frameLayout.setLayoutParams(layoutParams);
        }catch (Exception e){
            LogUtil.write_Log("","Bidmad Label Widget error : " + e.toString());
        }
    }

    public static void add(final Context context, final ViewGroup layout, final OnWidgetListener listener) {
        if (layout == null || context == null)
            return;
        // The handle's id marks that a widget is already present, so a second call on the same
        // host does nothing.
        if (layout.findViewById(R.id.iv_adop_handler) != null)
            return;
        // Inflated without attaching so that addView below adds it explicitly as the host's last,
        // topmost child.
        View view = LayoutInflater.from(context).inflate(R.layout.adop_widget, layout, false);
        layout.addView(view);
        final FrameLayout frameLayout = layout.findViewById(R.id.layout_adop_handler);
        final ImageView iv = view.findViewById(R.id.iv_adop_handler);

        // An unmeasured host keeps the handle invisible and retries once after a second. If the
        // host is still unmeasured then, the handle stays at alpha 0 but remains touchable.
        if (layout.getMeasuredWidth() <= 0) {
            ViewCompat.animate(iv).alpha(0).setDuration(0);
            frameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(layout == null || frameLayout == null || layout.getMeasuredWidth() <= 0 || layout.getMeasuredHeight() <= 0)
                        return;

                    setLayoutSize(layout,frameLayout);

                    ViewCompat.animate(iv).alpha(0.5f).setDuration(300);
                }
            }, 1000);
        } else {
            setLayoutSize(layout, frameLayout);
            ViewCompat.animate(iv).alpha(0.5f).setDuration(300);
        }

        iv.setOnTouchListener(new View.OnTouchListener() {
            float dX, dY, pressedX, pressedY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ViewCompat.animate(iv).alpha(1f).setDuration(300);
                        // Stores the offset between the handle's position and the raw finger
                        // position, so during a move the handle keeps the same grab point instead
                        // of jumping. The raw press point is kept for the tap test on release.
                        dX = iv.getX() - motionEvent.getRawX();
                        dY = iv.getY() - motionEvent.getRawY();
                        pressedX = motionEvent.getRawX();
                        pressedY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newX = motionEvent.getRawX() + dX;
                        float newY = motionEvent.getRawY() + dY;
                        // Clamps the position so at least half of the handle stays inside the
                        // host. For example, a host 1080 wide and a handle 100 wide limit x to
                        // -50..1030.
                        if (newX < -view.getWidth() / 2)
                            newX = -view.getWidth() / 2f;
                        if (newY < -view.getHeight() / 2)
                            newY = -view.getHeight() / 2f;
                        if (newX > (layout.getWidth() - iv.getWidth() / 2))
                            newX = layout.getWidth() - iv.getWidth() / 2f;
                        if (newY > (layout.getHeight() - iv.getHeight() / 2))
                            newY = layout.getHeight() - iv.getHeight() / 2f;

                        iv.animate().x(newX).y(newY).setDuration(0).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        ViewCompat.animate(iv).alpha(0.5f).setDuration(100);

                        // Measures finger travel from press to release in dp, and anything under
                        // 15 dp counts as a tap. For example, 20 px at density 2.0 is 10 dp, which
                        // fires the listener and consumes the event.
                        float length = (float) Math.sqrt((motionEvent.getRawX() - pressedX) * (motionEvent.getRawX() - pressedX) + (motionEvent.getRawY() - pressedY) * (motionEvent.getRawY() - pressedY));
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        float dp = length / dm.density;
                        if (dp < 15) {
                            listener.OnClickWidget();
                            return true;
                        }
                        return false;
                    default:
                        break;
                }
                // Down and move events are consumed so the handle keeps receiving the rest of the
                // gesture.
                return true;
            }
        });
    }

    public interface OnWidgetListener {
        void OnClickWidget();
    }
}
