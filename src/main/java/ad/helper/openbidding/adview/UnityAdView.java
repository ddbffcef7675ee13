/*
 * Places one banner ad per zone id into a Unity activity and forwards its load, failure and click
 * events to Unity as messages to the BidmadManager object. getInstance keeps one instance per zone
 * in the shared mInstanceMap and replaces an instance whose last load failed. Each load or
 * reposition path first detaches the current views on the UI thread. It then wraps the ad view in
 * a new full-screen RelativeLayout added with addContentView, placed by one of three schemes: a
 * bottom offset (Y), a left-and-bottom offset (XY), or one of nine anchor positions that is moved
 * inside display cutout insets. Hide and show state lives in isHidden, and attachView applies it
 * whenever the ad is attached again.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class UnityAdView extends BaseAdView{
    private static String LOG_TAG = "UnityAdView";
    /**
     * Cutout safe insets in pixels, written by isDisplayToCutout and used as margins in
     * setCutOutLayout; they keep their last values when the window mode matches neither handled
     * case.
     */
    private int coBottom;
    private int coLeft;
    private int coRight;
    private int coTop;
    /**
     * Set by the listener on a failed load; getInstance reads it to drop this instance and build a
     * new one for the same zone.
     */
    private boolean isFailed = false;
    /**
     * Anchor code 0 to 8 read by getLayoutParam; any other value adds no rule, so the ad sits at
     * the layout's top start corner.
     */
    private int mAdPosition;
    /**
     * Offsets in dp, converted to pixels with the display density in replaceY and replaceXY.
     */
    private int mBottom;
    private int mLeft;
    /**
     * Full-screen wrapper added to the activity content; a new one is created on every placement,
     * so removeUnityAdView must detach the old one first.
     */
    private RelativeLayout relativeLayout;
    /**
     * Written only on the UI thread, so attachView sees the latest hide or show request when it
     * reattaches the views.
     */
    private boolean isHidden = false;
    private ViewTreeObserver.OnGlobalLayoutListener attachObserver = null;

    /**
     * Codes accepted by setReplace; any other value throws IllegalStateException.
     */
    private static class PositionType{
        private static final int Y = 0;
        private static final int XY = 1;
        private static final int AD_POSITION = 2;
    }

    public UnityAdView(String zone_id) {
        super(zone_id);
    }

    /**
     * Returns the cached view for the zone. If that view's last load failed, its banner is removed
     * on the UI thread and a fresh instance takes its map entry.
     */
    public static UnityAdView getInstance(String zone_id){
        OBHLog.write(LOG_TAG, "UnityAdView getInstance");
        if(mInstanceMap.containsKey(zone_id)){
            UnityAdView bannerAdView = (UnityAdView) mInstanceMap.get(zone_id);
            if(bannerAdView.isFailed){
                bannerAdView.removeBanner();
                mInstanceMap.remove(zone_id);
                UnityAdView addedBannerAdView = new UnityAdView(zone_id);
                mInstanceMap.put(zone_id, addedBannerAdView);
                OBHLog.write(LOG_TAG, "UnityAdView newInstance(F)");
                return addedBannerAdView;
            }else{
                return (UnityAdView) mInstanceMap.get(zone_id);
            }
        }else{
            UnityAdView addedBannerAdView = new UnityAdView(zone_id);
            mInstanceMap.put(zone_id, addedBannerAdView);
            OBHLog.write(LOG_TAG, "UnityAdView newInstance(N)");
            return addedBannerAdView;
        }
    }

    /**
     * Builds the listener that reports to Unity. A load success clears isFailed, and a failure
     * sets it, so the next getInstance call for the zone replaces this object.
     */
    private void makeAdView(){
        setObject();
        mListener = new AdViewListener() {
            @Override
            public void onLoadAd(){
                isFailed = false;
                UnityPlayer.UnitySendMessage("BidmadManager", "OnBannerLoad", mZoneid);
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                isFailed = true;
                // For example, code 100 with message "x" on zone "z1" is sent as "z1+[code:
                // 100][message: x]".
                String errMsg = "[code: " + bmAdError.getErrorcode() + "][message: " + bmAdError.getMsg() + "]";
                UnityPlayer.UnitySendMessage("BidmadManager", "OnBannerLoadFail", mZoneid + "+" + errMsg);
            }

            @Override
            public void onClickAd() {
                UnityPlayer.UnitySendMessage("BidmadManager", "OnBannerClick", mZoneid);
            }
        };
        mAdView.setAdViewListener(mListener);

    }

    private void setAdPosition(int adPosition){
        mAdPosition = adPosition;
    }

    /**
     * Reports error 100 through the listener when SDK initialization has not completed, and does
     * not touch the views then. Otherwise it reloads and places the ad by anchor on the UI thread.
     */
    private void loadWithAdPosition(){
        OBHLog.write(LOG_TAG, " 유니티 배너 addView AdPosition");
        if(!BaseAuthTask.getInitStatus()) {
            BMAdError bmAdError = new BMAdError(100).printMsg();
            if(mListener != null) mListener.onLoadFailAd(bmAdError);
        }else {
            ((Activity) mContext).runOnUiThread(() -> {
                removeUnityAdView();
                if (mAdView != null) {
                    mAdView.setFullBanner(false);
                    mAdView.load();
                    // setCutOutLayout attaches to this field, so it must be replaced before that
                    // call.
                    relativeLayout = new RelativeLayout(mContext);
                    setCutOutLayout();
                }
            });
        }
    }

    /**
     * Returns true only on API 28 or later, when root insets exist, a cutout is reported and it
     * has at least one bounding rect. In default mode all four safe insets are stored; in
     * short-edges mode the bottom inset is left unchanged; other modes store nothing.
     */
    private boolean isDisplayToCutout(){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            Window window = mActivity.getWindow();
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if(windowInsets == null) return false;

            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if(cutout == null) return false;

            List<Rect> cutoutRect = cutout.getBoundingRects();
            // CutoutMode
            //  0: LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            //  1: LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            //  2: LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            //  3: LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            int cutoutCode = window.getAttributes().layoutInDisplayCutoutMode;
            switch (cutoutCode){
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
            }

            if(cutoutRect.size() > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps an anchor code to RelativeLayout rules on a wrap-content param. For example, 7 aligns
     * the ad to the parent's bottom and start edges.
     */
    private RelativeLayout.LayoutParams getLayoutParam(int position){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (position){
            case 0: // center
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case 1: // top center
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2: // bottom center
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 3: // start center
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case 4: // end center
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            case 5: // top start
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;

            case 6: // top end
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;

            case 7: // bottom start
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;

            case 8: // bottom end
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;

        }

        return lp;
    }

    private void setBottom(int bottom){
        mBottom = bottom;
    }

    private void setLeft(int left){
        mLeft = left;
    }

    /**
     * Same gate as loadWithAdPosition, but placement goes through replaceY. replaceY checks
     * mAdView itself, so it runs outside the null check.
     */
    public void loadWithY(){
        OBHLog.write(LOG_TAG, " 유니티 배너 addView Y");
        if(!BaseAuthTask.getInitStatus()) {
            BMAdError bmAdError = new BMAdError(100).printMsg();
            if(mListener != null) mListener.onLoadFailAd(bmAdError);
        }else {
            ((Activity) mContext).runOnUiThread(() -> {
                removeUnityAdView();
                if (mAdView != null) {
                    mAdView.setFullBanner(false);
                    mAdView.load();
                }
                replaceY();
            });
        }
    }

    private void loadWithXY(){
        OBHLog.write(LOG_TAG, " 유니티 배너 addView XY");
        if(!BaseAuthTask.getInitStatus()) {
            BMAdError bmAdError = new BMAdError(100).printMsg();
            if(mListener != null) mListener.onLoadFailAd(bmAdError);
        }else {
            ((Activity) mContext).runOnUiThread(() -> {
                removeUnityAdView();
                if (mAdView != null) {
                    mAdView.setFullBanner(false);
                    mAdView.load();
                }
                replaceXY();
            });
        }
    }

    /**
     * Attaches the ad at once without margins. A one-shot global layout listener then checks for a
     * cutout after the first layout pass. If one is found, it detaches everything and reattaches
     * with the safe insets as margins on the same lp.
     */
    private void setCutOutLayout(){
        RelativeLayout.LayoutParams lp = getLayoutParam(mAdPosition);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        attachObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isDisplayToCutout()) {
                    removeUnityAdView();
                    lp.setMargins(coLeft, coTop, coRight, coBottom);
                    mAdView.setLayoutParams(lp);
                    attachView(relativeLayout, mAdView);
                    ((Activity) mContext).addContentView(relativeLayout, rlp);
                }
                // Removing the listener here keeps the reattach, which itself triggers layout,
                // from running again in a loop.
                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(attachObserver);

        mAdView.setLayoutParams(lp);
        attachView(relativeLayout, mAdView);
        ((Activity) mContext).addContentView(relativeLayout, rlp);
    }

    /**
     * Moves an already-loaded banner without reloading it. It detaches the current views and
     * places them again by the chosen scheme on the UI thread.
     */
    private void setReplace(int positionType){
        switch (positionType){
            case PositionType.XY:
                OBHLog.write(LOG_TAG, "Position Type is XY");
                ((Activity) mContext).runOnUiThread(() -> {
                    removeUnityAdView();
                    replaceXY();
                });
                break;
            case PositionType.Y:
                OBHLog.write(LOG_TAG, "Position Type is Y");
                ((Activity) mContext).runOnUiThread(() -> {
                    removeUnityAdView();
                    replaceY();
                });
                break;
            case PositionType.AD_POSITION:
                OBHLog.write(LOG_TAG, "Position Type is AdPosition");
                ((Activity) mContext).runOnUiThread(() -> {
                    removeUnityAdView();
                    replaceAdPosition();
                });
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + positionType);
        }
    }

    /**
     * Centers the ad horizontally against the bottom edge and raises it by mBottom dp.
     */
    private void replaceY(){
        if(mAdView != null) {
            relativeLayout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Truncates to whole pixels: mBottom 50 at density 2.75 gives 137.5, stored as 137.
            lp.setMargins(0, 0, 0, (int) (mBottom * mContext.getResources().getDisplayMetrics().density));
            mAdView.setLayoutParams(lp);
            attachView(relativeLayout, mAdView);
            ((Activity) mContext).addContentView(relativeLayout, rlp);
        }
    }

    private void replaceAdPosition(){
        if(mAdView != null) {
            relativeLayout = new RelativeLayout(mContext);
            setCutOutLayout();
        }
    }

    /**
     * Has no horizontal rule, so mLeft is measured from the left edge. At density 2.0, mLeft 10
     * and mBottom 20 give margins of 20 px left and 40 px bottom.
     */
    private void replaceXY(){
        if(mAdView != null) {
            relativeLayout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMargins((int) (mLeft * mContext.getResources().getDisplayMetrics().density), 0, 0, (int) (mBottom * mContext.getResources().getDisplayMetrics().density));
            mAdView.setLayoutParams(lp);
            attachView(relativeLayout, mAdView);
            ((Activity) mContext).addContentView(relativeLayout, rlp);
        }
    }

    /**
     * Detaches the ad from whatever parent holds it, then detaches the wrapper layout. Each check
     * is separate, so nothing happens when neither is attached.
     */
    private void removeUnityAdView(){
        if(mAdView != null && mAdView.getParent() != null) {
            OBHLog.write(LOG_TAG, "Unity banner AD remove : ");
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        if(relativeLayout != null && relativeLayout.getParent() != null) {
            OBHLog.write(LOG_TAG, "Unity banner AD remove Layout : ");
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

    @Override
    public void onPause(){
        OBHLog.write(LOG_TAG, "Unity AdView onPause : " + mZoneid);
        ((Activity) mContext).runOnUiThread(() -> {
            if(mAdView != null) {
                mAdView.onPause();
            }
        });
    }
    @Override
    public void onResume(){
        OBHLog.write(LOG_TAG, "Unity AdView onResume");
        ((Activity) mContext).runOnUiThread(() -> {
            if(mAdView != null) {
                mAdView.onResume();
            }
        });
    }

    /**
     * Pauses the ad before detaching it, on the UI thread. getInstance relies on this to clear a
     * failed zone's views before replacing the object.
     */
    private void removeBanner(){
        OBHLog.write(LOG_TAG, "Unity AdView Remove : " + mZoneid);
        ((Activity) mContext).runOnUiThread(() -> {
            if(mAdView != null) {
                mAdView.onPause();
                removeUnityAdView();
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden banner takes up no layout space.
     */
    private void hideBannerView(){
        OBHLog.write(LOG_TAG, "Unity AdView Hide : " + mZoneid);
        ((Activity) mContext).runOnUiThread(() -> {
            isHidden = true;
            if(mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
            if(relativeLayout != null){
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the views visible again. If the ad holds no content and the SDK is initialized, it
     * reloads the ad and keeps its previous layout params.
     */
    private void showBannerView(){
        OBHLog.write(LOG_TAG, "Unity AdView Show : " + mZoneid);
        ((Activity) mContext).runOnUiThread(() -> {
            isHidden = false;
            // Computed before any change, and true only when mAdView is non-null. That is why the
            // getParent call below needs no separate null check.
            boolean adViewEmpty = mAdView != null && mAdView.isAdViewEmpty();
            if(mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
                OBHLog.write(LOG_TAG, "Banner Ad is Empty? : " + adViewEmpty);
                if(adViewEmpty && BaseAuthTask.getInitStatus()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
                    if (layoutParams != null) {
                        mAdView.onPause();
                        mAdView.load();
                        // Restores the params captured before the reload so the banner keeps its
                        // position.
                        mAdView.setLayoutParams(layoutParams);
                    }
                }
            }
            if(relativeLayout != null){
                relativeLayout.setVisibility(View.VISIBLE);
                if(adViewEmpty && BaseAuthTask.getInitStatus()) {
                    // A view can have only one parent, so it is detached before being added to the
                    // wrapper.
                    if(mAdView.getParent() != null){
                        ((ViewGroup)mAdView.getParent()).removeView(mAdView);
                    }
                    relativeLayout.addView(mAdView);
                }
            }
        });
    }

    /**
     * Applies the current isHidden state to both views before adding the ad, so a banner hidden
     * before a reload or reposition stays hidden after it.
     */
    private void attachView(RelativeLayout parent, AdViewModule v) {
        OBHLog.write(LOG_TAG, "UnityAdView Attach View, Visible Status: " + isHidden);
        if (isHidden) {
            if(v != null) v.setVisibility(View.GONE);
            if(parent != null) parent.setVisibility(View.GONE);
        } else {
            if(v != null) v.setVisibility(View.VISIBLE);
            if(parent != null) parent.setVisibility(View.VISIBLE);
        }
        parent.addView(v);
    }
}
