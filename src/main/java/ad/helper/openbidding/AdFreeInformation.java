/*
 * Wraps AdFrequency's ad-blocking state in one shared instance. getAdFreeStatus reads the current
 * status. setOnAdFreeListener stores a listener and installs an AdFrequency change listener that
 * forwards each change to whatever is in mListener at that moment. The two private setup methods
 * choose the receiver: a Unity message to BidmadManager.OnAdFree, or the native onAdFreeCb. Either
 * way the flag is passed as the string "true" or "false".
 */
package ad.helper.openbidding;

import android.content.Context;

import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.AdFrequencyEventListener;
import com.unity3d.player.UnityPlayer;

public class AdFreeInformation {
    private Context mContext;
    private static AdFreeInformation adFreeInformation = null;

    public static final int STATUS_AD_BLOCK = 0;
    public static final int STATUS_AD_SHOWABLE = 1;

    private static int STATUS = 1;

    private AdFreeEventListener mListener = null;

    /**
     * Only the first call's Context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static AdFreeInformation getInstance(Context context) {
        if(adFreeInformation == null) {
            adFreeInformation = new AdFreeInformation(context);
        }

        return adFreeInformation;
    }

    private AdFreeInformation(Context context) {
        mContext = context;
    }

    public int getAdFreeStatus() {
        // The result is compared against STATUS_AD_BLOCK (0) and STATUS_AD_SHOWABLE (1) by callers
        // such as FlutterCommon.isAdBlock.
        return AdFrequency.getInstance(mContext).getFrequencyStatus();
    }

    public void setOnAdFreeListener(AdFreeEventListener listener) {
        this.mListener = listener;

        // A null listener clears mListener but installs nothing on AdFrequency. Any forwarder
        // installed earlier stays in place and then drops each change.
        if(listener != null) {
            AdFrequency.getInstance(mContext).setChangeListener(new AdFrequencyEventListener() {
                @Override
                public void onChanged(boolean isAdBlock) {
                    // Reads mListener when the change fires, so it forwards to whichever listener
                    // was set last, and to none after setOnAdFreeListener(null).
                    AdFreeEventListener listener = mListener;
                    if (listener != null) {
                        listener.onAdStatus(isAdBlock);
                    }
                }
            });
        }
    }

    public interface AdFreeEventListener {
        void onAdStatus(boolean isAdFree);
    }

    /**********
     * Unity
     *********/
    private void setOnAdFreeWithUnityListener() {
        // An existing listener is kept, so the Unity forwarder is created only when none was set
        // before.
        if(this.mListener == null) {
            this.mListener = new AdFreeEventListener() {
                @Override
                public void onAdStatus(boolean isAdFree) {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnAdFree", String.valueOf(isAdFree));
                }
            };
        }
        setOnAdFreeListener(this.mListener);
    }

    // Forwards ad-free status changes to the native callback
    private void setOnAdFreeCbListener() {
        // Replaces any listener set earlier, including a Unity one.
        setOnAdFreeListener(new AdFreeEventListener() {
            @Override
            public void onAdStatus(boolean isAdFree) {
                onAdFreeCb(String.valueOf(isAdFree));
            }
        });
    }

    private native void onAdFreeCb(String isAdFree);
}
