/*
 * Test page for interstitial ads. It builds one BidmadInterstitialAd for a fixed zone while it
 * creates its view, and then the load, show and reset buttons drive that ad. The ad's listener
 * bumps the matching counters in the shared callback grid. Loading is refused with a toast when
 * the narrowed adapter map is empty.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.R;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialListener;

public class InterstitialFragment extends BaseNetworkFragment {

    private BidmadInterstitialAd bidmadInterstitial;

    /**
     * A single fixed zone key; unlike the banner page, there is no size choice.
     */
    private String zoneId = "bb6bccdb-01e5-438f-b4e2-cd61932025b4";

    public static InterstitialFragment newInstance(String targetNetwork) {
        InterstitialFragment interstitialFragment = new InterstitialFragment();

        Bundle args = new Bundle();
        // The target is read back in the base onCreate, which narrows the adapter map before
        // onCreateView builds the ad.
        args.putString(interstitialFragment.ARGUMENT_KEY, targetNetwork);
        interstitialFragment.setArguments(args);

        return interstitialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interstitial, container, false);

        Button btn_load = rootView.findViewById(R.id.btn_common_load);
        Button btn_show = rootView.findViewById(R.id.btn_common_show);
        Button btn_reset = rootView.findViewById(R.id.btn_common_reset);

        // The grid must exist before the listener calls setCallbackValue, which reads the adapter
        // that this call creates.
        setCallbackList(rootView);

        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInterstitialAd();
            }
        });
        btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAd();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this page to resetListener, declared in BaseFragment; the interstitial
                // object itself is left untouched.
                resetListener.onReset(InterstitialFragment.this);
            }
        });

        // The ad is created each time the view is created, so a recreated view gets a new ad
        // object and listener.
        initInterstitialAd();

        return rootView;
    }

    private void initInterstitialAd() {
        // Built with the hosting activity, and it replaces any ad held from an earlier view.
        bidmadInterstitial = new BidmadInterstitialAd(getActivity(), zoneId);
        bidmadInterstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onLoadAd() {
                setCallbackValue("onLoadAd");
            }

            @Override
            public void onShowAd() {
                setCallbackValue("onShowAd");
            }

            @Override
            public void onShowFailAd(BMAdError error) {

            }

            @Override
            public void onLoadFailAd(BMAdError error) {
                setCallbackValue("onLoadFailAd");
            }

            @Override
            public void onCloseAd() {
                setCallbackValue("onCloseAd");
            }
        });
    }

    private void loadInterstitialAd() {
        // The null check covers a click before initInterstitialAd has run; the size check covers a
        // target that left the map empty.
        if (Adapter.adaptedMap.size() != 0 && bidmadInterstitial != null) {
            bidmadInterstitial.load();
        } else {
            Toast.makeText(getContext(), ADS.getNetworkName(target) + " 과 일치하는 네트워크가 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void showInterstitialAd() {
        // Public so that callers outside the page can trigger it; it does nothing until the ad
        // object exists.
        if (bidmadInterstitial != null) {
            bidmadInterstitial.show();
        }
    }
}
