/*
 * Sets a FrameLayout as the whole screen and initializes the SDK. Only after a successful
 * initialization does it create the banner, add its view to the slot and load it. The banner's
 * pause and resume then follow the activity's.
 */
package ad.helper.openbidding.example;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.adview.BidmadBannerAd;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;

/**
 * The library's example: an app screen that starts the SDK with its app key and shows a banner,
 * logging every listener event under the tag "BidmadExample".
 */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "0a1b2c3d-4e5f-4a6b-8c7d-0123456789ab";
    static final String BANNER_ZONE = "example-banner";
    static final String TAG = "BidmadExample";

    private FrameLayout bannerSlot;
    private BidmadBannerAd banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSlot = new FrameLayout(this);
        setContentView(bannerSlot);

        // The result is passed to runOnUiThread, so the logging and view work run on the main
        // thread whatever thread the callback arrives on.
        BidmadCommon.initializeSdk(this, APP_KEY, isSuccess -> runOnUiThread(() -> {
            Log.i(TAG, "onInitialized(" + isSuccess + ")");
            if (isSuccess) showBanner();
        }));
    }

    private void showBanner() {
        banner = new BidmadBannerAd(this, BANNER_ZONE);
        banner.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                Log.i(TAG, "onLoadAd");
            }

            @Override
            public void onLoadFailAd(BMAdError error) {
                Log.i(TAG, "onLoadFailAd(" + error.getErrorcode() + ": " + error.getMsg() + ")");
            }

            @Override
            public void onClickAd() {
                Log.i(TAG, "onClickAd");
            }
        });
        // The banner's view joins the layout before load() is called.
        bannerSlot.addView(banner.getView());
        banner.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner exists only after a successful initialization, so it may still be null here.
        if (banner != null) banner.onResume();
    }

    @Override
    protected void onPause() {
        // The banner pauses before super.onPause(), the reverse of the order used in onResume.
        if (banner != null) banner.onPause();
        super.onPause();
    }
}
