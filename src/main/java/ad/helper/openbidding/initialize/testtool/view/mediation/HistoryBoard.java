/*
 * Shows SDK log reports as colored lines of text in a given LinearLayout. write registers a
 * listener through the static DeviceInfo.setLogListener. The listener turns each (adName, logType,
 * ssid) report into a HistoryItem and appends a TextView for it on the UI thread. erase removes
 * every line. detach does the same and then sets the listener to null.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.initialize.testtool.model.mediation.HistoryItem;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.sdk.userinfo.DeviceInfo;
import com.prilatec.sdk.userinfo.LogListener;

import java.util.Objects;

public class HistoryBoard {
    private LinearLayout layout;
    private Activity mActivity;
    private Context mContext;

    public HistoryBoard(Activity activity, LinearLayout layout) {
        this.mActivity = activity;
        // The application context is used to build the TextViews; the activity is kept only to
        // post work to its UI thread.
        this.mContext = activity.getApplicationContext();
        this.layout = layout;
    }

    public void write() {
        DeviceInfo.setLogListener(new LogListener() {
            @Override
            public void onRead(String adName, String logType, String ssid) {
                HistoryItem item = new HistoryItem();
                item.setNetworkName(adName);
                item.setLogType(logType);
                item.setSsid(ssid);
                // Views may be changed only on the main thread, so the TextView is added through
                // runOnUiThread in case the report arrives on another thread.
                Objects.requireNonNull(mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView textView = new TextView(mContext);
                        // Each entry fills the width and wraps its height, so the entries stack as
                        // full-width rows in the layout.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setText(item.toString());
                        textView.setTextColor(item.getRandomColor());
                        layout.addView(textView);
                    }
                });
            }
        });
    }

    public void erase() {
        layout.removeAllViews();
    }

    /**
     * Clears the lines before unregistering; afterwards no more reports are appended until write
     * is called again.
     */
    public void detach() {
        erase();
        DeviceInfo.setLogListener(null);
    }
}
