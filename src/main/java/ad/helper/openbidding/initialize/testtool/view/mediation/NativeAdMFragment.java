/*
 * Fragment screen that loads one native ad into a container and keeps a history board of load
 * presses. onCreateView wires the load and reset buttons and hides show, then builds the ad object
 * once. Load writes a history entry and starts a request; the listener then swaps the container's
 * content for the ad's own layout when a load succeeds. Reset clears the history, drops the ad
 * reference and passes the fragment to the reset listener.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.R;
import ad.helper.openbidding.nativead.BidmadNativeAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.nativead.NativeListener;

public class NativeAdMFragment extends BaseMediationFragment {

    /**
     * Created in initNativeAd and set to null by reset; loadNativeAd and the load callback both
     * check it, so after a reset neither does anything.
     */
    private BidmadNativeAd bidmadNative;

    private FrameLayout layoutNative;

    private final String zoneId = "YOUR_NATIVE_ZONE_ID";

    public static NativeAdMFragment newInstance() {
        return new NativeAdMFragment();
    }

    public NativeAdMFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_ad_m, container, false);

        Button load = view.findViewById(R.id.btn_common_load);
        Button show = view.findViewById(R.id.btn_common_show);
        Button reset = view.findViewById(R.id.btn_common_reset);
        LinearLayout history_board = view.findViewById(R.id.ll_history_list);
        layoutNative = view.findViewById(R.id.native_ad_container);
        setHistoryBoard(history_board);

        // Hidden because the ad appears by adding its layout in onLoadAd, not through a show
        // button.
        show.setVisibility(View.GONE);

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNativeAd();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseHistoryBoard();
                if (bidmadNative != null) bidmadNative = null;
                if (resetListener != null) resetListener.onReset(NativeAdMFragment.this);
            }
        });

        // Runs after layoutNative is looked up, since the load callback writes into that
        // container.
        initNativeAd();

        return view;
    }

    private void initNativeAd() {
        bidmadNative = new BidmadNativeAd(getActivity(), zoneId);
        // Gives the ad object the layout resource to inflate and the ids of the media, icon, body,
        // title and call-to-action views inside it.
        bidmadNative.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon, R.id.txt_body, R.id.txt_title, R.id.adCallToActionButton);
        bidmadNative.setNativeListener(new NativeListener() {
            @Override
            public void onLoadAd() {
                // A reset before the load finished has dropped the ad; there is nothing to show.
                if (bidmadNative == null) return;
                // Clearing first keeps a second successful load from stacking two ad layouts in
                // the container.
                layoutNative.removeAllViews();
                layoutNative.addView(bidmadNative.getNativeLayout());
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {

            }

            @Override
            public void onClickAd() {

            }
        });
    }

    private void loadNativeAd() {
        if (bidmadNative != null) {
            writeHistoryBoard();
            bidmadNative.load();
        }
    }
}
