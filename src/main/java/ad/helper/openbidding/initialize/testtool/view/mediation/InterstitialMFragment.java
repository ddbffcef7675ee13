/*
 * Builds a test page for an interstitial ad with separate load and show buttons. onCreateView
 * wires the buttons, attaches the history board and creates one BidmadInterstitialAd for the
 * activity and the fixed zone id. Every listener callback is empty, so nothing on this page reacts
 * to load or show results. The load button starts the history board and loads; the show button
 * displays the ad. Reset clears the history and asks the activity for a new fragment; it does not
 * touch the ad object.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.R;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.interstitial.InterstitialListener;

public class InterstitialMFragment extends BaseMediationFragment {
    private BidmadInterstitialAd bidmadInterstitial;

    private final String zoneId = "YOUR_INTERSTITIAL_ZONE_ID";

    public InterstitialMFragment() {
        // Required empty public constructor
    }

    public static InterstitialMFragment newInstance() {
        return new InterstitialMFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interstitial_m, container, false);
        Button loadButton = view.findViewById(R.id.btn_common_load);
        Button showButton = view.findViewById(R.id.btn_common_show);
        Button resetButton = view.findViewById(R.id.btn_common_reset);
        LinearLayout historyLayout = view.findViewById(R.id.ll_history_list);
        // The board is attached before any click can call writeHistoryBoard.
        setHistoryBoard(historyLayout);

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInterstitialAd();
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAd();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other pages, reset leaves bidmadInterstitial as it is; the fragment
                // that replaces this one builds its own.
                eraseHistoryBoard();
                if (resetListener != null) {
                    resetListener.onReset(InterstitialMFragment.this);
                }
            }
        });

        // The ad is created during onCreateView, so it exists before any button can be pressed.
        initInterstitialAd();

        return view;
    }

    private void initInterstitialAd() {
        // The ad is created with the Activity, unlike the app-open page, which uses the
        // Application.
        bidmadInterstitial = new BidmadInterstitialAd(getActivity(), zoneId);
        bidmadInterstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onCloseAd() {}
            @Override
            public void onLoadAd() {}
            @Override
            public void onLoadFailAd(BMAdError bmAdError) {}
            @Override
            public void onShowAd() {}
            @Override
            public void onShowFailAd(BMAdError bmAdError) {}
        });
    }

    private void loadInterstitialAd() {
        // The null check fails only if initInterstitialAd has not run. In that case neither the
        // history nor the load happens.
        if(bidmadInterstitial != null) {
            writeHistoryBoard();
            bidmadInterstitial.load();
        }
    }

    /**
     * This is public, but on this page only the show button calls it; it shows nothing if the ad
     * object was never created.
     */
    public void showInterstitialAd() {
        if (bidmadInterstitial != null) {
            bidmadInterstitial.show();
        }
    }
}
