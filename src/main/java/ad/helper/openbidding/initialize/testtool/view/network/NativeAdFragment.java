/*
 * Test page for native ads. Its view builds one BidmadNativeAd that fills the native_large_ad
 * template, and the load button requests it. onLoadAd places the filled layout into the container
 * and bumps the matching counter in the shared grid. Show is hidden because a loaded native ad
 * appears at once, and loading is refused with a toast when the narrowed adapter map is empty.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.R;
import ad.helper.openbidding.nativead.BidmadNativeAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.NativeListener;

public class NativeAdFragment extends BaseNetworkFragment {

    private BidmadNativeAd bidmadNative;

    private FrameLayout layoutNative;

    private String zoneId = "6265e566-c0c3-4bfd-91a9-ea91d0e8d4c5";

    public static NativeAdFragment newInstance(String targetNetwork) {
        NativeAdFragment nativeAdFragment = new NativeAdFragment();

        Bundle args = new Bundle();
        args.putString(nativeAdFragment.ARGUMENT_KEY, targetNetwork);
        nativeAdFragment.setArguments(args);

        return nativeAdFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_native_ad, container, false);
        // The layout is inflated without being attached to container, so getRootView gives back
        // rootView itself. Returning bridgeView therefore returns the inflated layout and leaves
        // it reachable through the base-class field.
        bridgeView = rootView.getRootView();

        Button btn_load = rootView.findViewById(R.id.btn_common_load);
        Button btn_show = rootView.findViewById(R.id.btn_common_show);
        Button btn_reset = rootView.findViewById(R.id.btn_common_reset);
        layoutNative = rootView.findViewById(R.id.native_ad_container);

        // No separate show step exists for native ads, since onLoadAd puts the ad into the
        // container directly.
        btn_show.setVisibility(View.GONE);

        // Builds the grid before the ad exists so the listener always finds callbackItemAdapter
        // set.
        setCallbackList(rootView);

        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNativeAd();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetListener.onReset(NativeAdFragment.this);
            }
        });

        // Runs with every view creation, binding the new ad to this view's layoutNative.
        initNativeAd();

        return bridgeView;
    }

    private void initNativeAd() {
        bidmadNative = new BidmadNativeAd(getActivity(), zoneId);
        // Binds the template's view ids to the ad's media, icon, body, title and call-to-action
        // parts once, before any load.
        bidmadNative.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon,
                R.id.txt_body, R.id.txt_title, R.id.adCallToActionButton);
        bidmadNative.setNativeListener(new NativeListener() {
            @Override
            public void onLoadAd() {
                // Clears the container first so a repeat load shows only the newest ad, and adding
                // the layout into an empty container avoids stacking old ones.
                layoutNative.removeAllViews();
                layoutNative.addView(bidmadNative.getNativeLayout());
                setCallbackValue("onLoadAd");
            }

            @Override
            public void onLoadFailAd(BMAdError error) {
                setCallbackValue("onLoadFailAd");
            }

            @Override
            public void onClickAd() {
                setCallbackValue("onClickAd");
            }
        });
    }

    private void loadNativeAd() {
        // The null check covers a click before initNativeAd has run; the size check covers a
        // target that left the map empty.
        if (Adapter.adaptedMap.size() != 0 && bidmadNative != null) {
            bidmadNative.load();
        } else {
            Toast.makeText(getContext(), ADS.getNetworkName(target) + " 과 일치하는 네트워크가 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
