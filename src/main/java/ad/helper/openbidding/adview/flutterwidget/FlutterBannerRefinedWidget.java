/*
 * Wraps an ad module that the controller has already built and stored in its shared map, and shows
 * it as a Flutter platform view. The constructor inflates a container layout once. getView returns
 * that container right away and posts UI-thread work that detaches the module from any earlier
 * parent, then hangs it, centered inside a new RelativeLayout, within the container. dispose and
 * removeView undo this by detaching the module and its wrapper.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.AdViewModule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilatec.sdk.LogUtil;

import io.flutter.plugin.platform.PlatformView;

public class FlutterBannerRefinedWidget implements PlatformView {

    private View mBannerView;
    /**
     * Holds the wrapper made by the latest getView pass; it stays null until that posted work
     * runs, and removeView allows for that.
     */
    private RelativeLayout relativeLayout;
    private Activity mActivity;

    private AdViewModule mAdView;

    protected FlutterBannerRefinedWidget(Activity activity, AdViewModule adWidgetView) {
        mActivity = activity;
        mAdView = adWidgetView;
        mBannerView = LayoutInflater.from(activity).inflate(R.layout.flutter_banner_widget, null);

    }

    @Override
    public View getView() {
        LogUtil.write_Log("FlutterBannerAd", "FlutterBannerAdWidget getView");
        // The attach work is posted to the UI thread, so Flutter may first show the container
        // while it is still empty.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relativeLayout = new RelativeLayout(mActivity);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                // relativeLayout was just replaced, so only the module is detached here; the
                // previous wrapper is cleared by removeAllViews below. A View can have only one
                // parent, so addView would throw if the module were still attached elsewhere.
                removeView();

                mAdView.setLayoutParams(params);

                ConstraintLayout widgetLayout = mBannerView.findViewById(R.id.flutterBannerWidgetLayout);
                widgetLayout.removeAllViews();
                relativeLayout.addView(mAdView);
                widgetLayout.addView(relativeLayout);
            }
        });


        return mBannerView;
    }

    @Override
    public void dispose() {
        removeView();
    }

    public void removeView() {
        if (mAdView != null && mAdView.getParent() != null) {
            LogUtil.write_Log("FlutterBannerAd", "Flutter banner AD remove : ");
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        if (relativeLayout != null && relativeLayout.getParent() != null) {
            LogUtil.write_Log("FlutterBannerAd", "Flutter banner AD remove Layout : ");
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
    }
}
