/* Stand-in for an ad the AppLovin service serves (AppLovinAd and MaxAd of the AppLovin SDK stand-in):
   its zone and creative, drawn as a plain view. */
package stub.applovin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinAd;

public final class ServedAd implements AppLovinAd, MaxAd {
    private final String zoneId;
    private final String creativeId;

    ServedAd(String zoneId, String creativeId) {
        this.zoneId = zoneId;
        this.creativeId = creativeId;
    }

    public String getZoneId() {
        return zoneId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    /** The creative as a view: its name on a solid background; a tap runs onClick. */
    public View createView(Context context, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(creativeId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        view.setGravity(Gravity.CENTER);
        view.setTag(creativeId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        return view;
    }
}
