/*
 * Places a banner ad for a Cocos2d-x game over the host activity and reports its load results back
 * to native code. getInstance keeps one instance per zone id in the shared mInstanceMap, and
 * makeAdView wires the banner's listener so that load success and failure reach onLoadAdCb and
 * onLoadFailAdCb. Each load method posts its view work to the UI thread, detaches any earlier
 * banner, starts a new load and wraps the banner in a fresh full-screen RelativeLayout added over
 * the content. Position, offsets and cutout insets live in fields that are set before a load and
 * read during layout, and pause, resume, hide, show and remove all act on the UI thread.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;

import java.util.List;

public class Cocos2dxAdView extends BaseAdView {

    private static String LOG_TAG = "Cocos2dxAdView";

    public Cocos2dxAdView(String zoneId) {
        super(zoneId);
    }

    /**
     * Returns the cached instance for zoneId and creates and registers one only on the first
     * request, so repeated calls for the same zone share one banner and its fields.
     */
    public static Cocos2dxAdView getInstance(String zoneId) {
        OBHLog.write(LOG_TAG, "cocos2dx call getInstance");
        if (mInstanceMap.containsKey(zoneId)) {
            return (Cocos2dxAdView) mInstanceMap.get(zoneId);
        } else {
            Cocos2dxAdView inst = new Cocos2dxAdView(zoneId);
            mInstanceMap.put(zoneId, inst);
            return inst;
        }
    }

    /**
     * The listener is attached to mAdView at the end, so setObject must leave mAdView non-null.
     * Failure text reaches native code as "[code] message": code 3 with message "m" becomes "[3]
     * m".
     */
    private void makeAdView() {
        OBHLog.write(LOG_TAG, "cocos2dx call makeAdView");
        setObject();
        mListener = new AdViewListener() {

            @Override
            public void onLoadAd() {
                Log.e("bidmad", "onLoadAd");
                onLoadAdCb(mZoneid);
            }

            @Override
            public void onLoadFailAd(BMAdError adError) {
                Log.e("bidmad", "onLoadFailAd");
                String msg = "[" + adError.getErrorcode() + "] " + adError.getMsg();
                onLoadFailAdCb(mZoneid, msg);
            }

            // Clicks are not forwarded to native code.
            @Override
            public void onClickAd() {

            }
        };
        mAdView.setAdViewListener(mListener);
    }

    /**
     * Position index from 0 to 8, read by getLayoutParam when loadWithAdPosition builds the
     * layout, so set it before that load.
     */
    private int mAdPosition;
    /**
     * Full-screen container that holds the banner; each load replaces it after
     * removeCocos2dxAdView detaches the previous one.
     */
    private RelativeLayout relativeLayout;

    private void setAdPosition(int position) {
        this.mAdPosition = position;
    }

    /**
     * When the SDK is not initialized, reports error 100 through the listener (only if makeAdView
     * has set one) and returns without touching any view. Otherwise the view work is posted to the
     * UI thread, because views may only be changed there.
     */
    private void loadWithAdPosition() {
        OBHLog.write(LOG_TAG, "cocos2dx 배너 addView AdPosition");
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError initError = new BMAdError(100).printMsg();
            if (mListener != null) {
                mListener.onLoadFailAd(initError);
            }
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching first keeps a repeated load from stacking a second container over the
                // old one.
                removeCocos2dxAdView();
                if (mAdView != null) {
                    mAdView.setFullBanner(false);
                    mAdView.load();
                    relativeLayout = new RelativeLayout(mActivity);
                    setCutOutLayout();
                }
            }
        });
    }

    /**
     * Attaches the banner at once with position-only params, then on the first global layout
     * checks for a display cutout and, if one is found, re-attaches the banner with margins equal
     * to the safe insets. The check waits for layout because the root window insets can be null
     * before the view is attached, and isDisplayToCutout returns false in that case.
     */
    private void setCutOutLayout() {

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The listener uses this same lp object, so the margins it sets apply to the params built
        // here.
        RelativeLayout.LayoutParams lp = getLayoutParam(mAdPosition);

        attachObserver = new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                if(isDisplayToCutout()) {
                    removeCocos2dxAdView();
                    // Example: a 90 px top safe inset with the other three at 0 pushes a
                    // top-aligned banner down by 90 px.
                    lp.setMargins(coLeft, coTop, coRight, coBottom);
                    mAdView.setLayoutParams(lp);
                    relativeLayout.addView(mAdView);
                    mActivity.addContentView(relativeLayout, rlp);

                }
                // The listener removes itself after its first run whatever the result, so the
                // banner is repositioned at most once per load.
                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        // Registered before the container is added, so the first layout pass after addContentView
        // triggers it.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(attachObserver);
        mAdView.setLayoutParams(lp);
        relativeLayout.addView(mAdView);
        mActivity.addContentView(relativeLayout, rlp);
    }

    /**
     * A value outside 0 to 8 adds no rule, so the banner stays in the container's top-left default
     * spot. Example: 7 adds bottom and start alignment, which is the lower-left corner in a
     * left-to-right layout.
     */
    private RelativeLayout.LayoutParams getLayoutParam(int position) {
        OBHLog.write(LOG_TAG, "getParam  : " + position);
        RelativeLayout.LayoutParams param;
        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (position) {
            case 0://중앙
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case 1://중앙 상단
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2://중앙 하단
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 3://좌측 중앙
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                param.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case 4://우측 중앙
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                param.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            case 5://좌측 상단
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                param.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case 6://우측 상단
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                param.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            case 7://좌측 하단
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case 8://우측 하단
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
        }
        return param;
    }

    /**
     * Held in a field so that it can be registered; it unregisters itself after one call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener attachObserver = null;
    /**
     * Cutout safe insets in pixels, used as banner margins; a field keeps its earlier value
     * whenever the current mode does not overwrite it.
     */
    private int coTop, coBottom, coLeft, coRight;

    /**
     * Returns true only on API 28 or later when the root insets and a cutout exist and the cutout
     * has at least one bounding rectangle. As a side effect it copies safe insets into the co
     * fields: all four in default mode, all but the bottom in short-edges mode, and none in never
     * mode or any other mode.
     */
    private boolean isDisplayToCutout() {
        boolean mIsDisplayCutOut = false;
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.P) {
            Window window = mActivity.getWindow();
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            if (insets == null) {
                return false;
            }

            DisplayCutout cutout = insets.getDisplayCutout();

            if (cutout == null) {
                return false;
            }

            List<Rect> recs = cutout.getBoundingRects();
            int cutoutCode = window.getAttributes().layoutInDisplayCutoutMode;
            switch (cutoutCode) {
                case WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT:
                    coTop = cutout.getSafeInsetTop();
                    coBottom = cutout.getSafeInsetBottom();
                    coLeft = cutout.getSafeInsetLeft();
                    coRight = cutout.getSafeInsetRight();
                    break;
                case WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES:
                    coTop = cutout.getSafeInsetTop();
                    coLeft = cutout.getSafeInsetLeft();
                    coRight = cutout.getSafeInsetRight();
                    break;
                case WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER:
                    break;
            }

            if (recs.size() > 0)
                mIsDisplayCutOut = true;
        }

        return mIsDisplayCutOut;
    }

    /**
     * Bottom offset in dp, converted to pixels with the display density when a load uses it.
     */
    private int mBottom;

    private void setBottom(int _mBottom) {
        this.mBottom = _mBottom;
    }

    /**
     * Left offset in dp, used by loadWithXY.
     */
    private int mLeft;

    private void setLeft(int _mLeft) {
        this.mLeft = _mLeft;
    }

    /**
     * Places the banner centered horizontally at the bottom and raised by mBottom dp; for example,
     * mBottom 50 at density 2.0 gives a 100 px bottom margin. It follows the same init check and
     * detach-then-attach order as loadWithAdPosition, without the cutout pass.
     */
    private void loadWithY() {
        OBHLog.write(LOG_TAG, " cocos2dx 배너 addView Y");
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError initError = new BMAdError(100).printMsg();
            if (mListener != null) {
                mListener.onLoadFailAd(initError);
            }
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeCocos2dxAdView();
                if (mAdView != null) {
                    mAdView.setFullBanner(false);
                    mAdView.load();
                    relativeLayout = new RelativeLayout(mActivity.getApplicationContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    RelativeLayout.LayoutParams BannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    BannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    BannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    BannerParams.setMargins(0, 0, 0, (int) (mBottom * mActivity.getApplicationContext().getResources().getDisplayMetrics().density));
                    mAdView.setLayoutParams(BannerParams);
                    relativeLayout.addView(mAdView);
                    mActivity.addContentView(relativeLayout, layoutParams);
                }
            }
        });
    }

    /**
     * Aligns the banner to the bottom-left, mLeft dp from the left edge and mBottom dp from the
     * bottom. For example, 10 and 20 at density 3.0 give margins of 30 px and 60 px.
     */
    private void loadWithXY() {
        OBHLog.write(LOG_TAG, " cocos2dx 배너 addView XY");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeCocos2dxAdView();
                if (mAdView != null) {
                    mAdView.setFullBanner(false);
                    mAdView.load();
                    relativeLayout = new RelativeLayout(mActivity.getApplicationContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    RelativeLayout.LayoutParams BannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    BannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    BannerParams.setMargins((int) (mLeft * mActivity.getApplicationContext().getResources().getDisplayMetrics().density), 0, 0, (int) (mBottom * mActivity.getApplicationContext().getResources().getDisplayMetrics().density));
                    mAdView.setLayoutParams(BannerParams);
                    relativeLayout.addView(mAdView);
                    mActivity.addContentView(relativeLayout, layoutParams);
                }
            }
        });
    }

    /**
     * Detaches the banner, then its container, and skips any view that has no parent, so it also
     * works before the first load. It must run on the UI thread; every caller here posts to that
     * thread or runs in a layout callback.
     */
    private void removeCocos2dxAdView() {
        if (mAdView != null && mAdView.getParent() != null) {
            OBHLog.write(LOG_TAG, "cocos2dx banner AD remove : ");
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        if (relativeLayout != null && relativeLayout.getParent() != null) {
            OBHLog.write(LOG_TAG, "cocos2dx banner AD remove Layout : " );
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

    /******************************************************************************
     * public Native 함수
     ******************************************************************************/
    @Override
    public void onPause() {
        OBHLog.write(LOG_TAG, "cocos2dx AdView onPause : " + mZoneid);
        // A call made before any banner exists does nothing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.onPause();
                }
            }
        });
    }

    @Override
    public void onResume() {
        OBHLog.write(LOG_TAG, "cocos2dx AdView onResume");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.onResume();
                }
            }
        });

    }

    /**
     * Pauses the banner, then detaches it and its container; the instance stays in mInstanceMap
     * and can be loaded again.
     */
    private void removeBanner() {
        OBHLog.write(LOG_TAG, "cocos2dx AdView Remove : " + mZoneid);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.onPause();
                    removeCocos2dxAdView();
                }
            }
        });
    }

    /**
     * Uses GONE rather than detaching, so showBannerView can bring back the same banner without a
     * new load.
     */
    private void hideBannerView() {
        OBHLog.write(LOG_TAG, "cocos2dx AdView Hide : " + mZoneid);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                if(relativeLayout != null) {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showBannerView() {
        OBHLog.write(LOG_TAG, "cocos2dx AdView Show : " + mZoneid);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                if(relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Callbacks implemented on the Cocos2d-x native side
    private native void onLoadAdCb(String zoneId);

    /**
     * Receives the zone id and the "[code] message" text built in makeAdView; error 100 from a
     * load before initialization also arrives here through the same listener.
     */
    private native void onLoadFailAdCb(String zoneId, String errorMsg);
}
