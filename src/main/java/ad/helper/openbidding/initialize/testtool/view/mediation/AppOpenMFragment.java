/*
 * Builds a test page for an app-open ad that is created with the Application rather than this
 * screen. onCreateView wires the buttons, attaches the history board, and then creates and starts
 * the ad. The ad's listener shows it as soon as a load finishes and loads it again when it
 * expires. The load button is relabelled to send the app to the home screen, and the show button
 * is hidden. Reset ends and drops the ad before asking the activity for a new fragment; otherwise
 * onDestroy ends it.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.R;
import ad.helper.openbidding.appopen.BidmadAppOpenAd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.appopen.AppOpenListener;

public class AppOpenMFragment extends BaseMediationFragment {
    /**
     * Set by initAppOpenAd and cleared to null by the reset button, which is why onLoadAd and
     * onDestroy check it first.
     */
    private BidmadAppOpenAd bidmadAppOpen;

    private final String zoneId = "YOUR_APP_OPEN_ZONE_ID";

    public AppOpenMFragment() {
        // Required empty public constructor
    }

    /**
     * MediationActivity calls this for the first pager page and again on each reset.
     */
    public static AppOpenMFragment newInstance() {
        return new AppOpenMFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_open_m, container, false);
        Button loadButton = view.findViewById(R.id.btn_common_load);
        Button showButton = view.findViewById(R.id.btn_common_show);
        LinearLayout historyLayout = view.findViewById(R.id.ll_history_list);
        setHistoryBoard(historyLayout);

        // The load button is reused to leave the app, and no show button is needed because
        // onLoadAd shows the ad itself.
        loadButton.setText("GO BACKGROUND");
        showButton.setVisibility(View.GONE);

        view.findViewById(R.id.btn_common_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history board is written before leaving, so it is set up while the app is in
                // the background.
                writeHistoryBoard();
                // ACTION_MAIN with CATEGORY_HOME opens the device's home screen and leaves this
                // activity in the background.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            }
        });
        view.findViewById(R.id.btn_common_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseHistoryBoard();
                // Ends this ad before dropping it, so it no longer loads and shows on the
                // Application; the later onDestroy then skips end().
                if (bidmadAppOpen != null) {
                    bidmadAppOpen.end();
                    bidmadAppOpen = null;
                }
                // MediationActivity sets a listener on every instance it creates, but the check
                // still guards a fragment built without one.
                if (resetListener != null) {
                    resetListener.onReset(AppOpenMFragment.this);
                }
            }
        });
        initAppOpenAd();
        return view;
    }

    private void initAppOpenAd() {
        // The Application is used as the context, so getActivity() must be non-null; it is while
        // onCreateView runs.
        bidmadAppOpen = new BidmadAppOpenAd(getActivity().getApplication(), zoneId);
        bidmadAppOpen.setAppOpenListener(new AppOpenListener() {
            @Override
            public void onLoadAd() {
                // Shows as soon as a load finishes; there is no separate show button on this page.
                // A reset while it was loading has dropped the ad.
                if (bidmadAppOpen != null) bidmadAppOpen.adShow();
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {

            }

            @Override
            public void onShowAd() {

            }

            @Override
            public void onShowFailAd(BMAdError bmAdError) {

            }

            @Override
            public void onCloseAd() {

            }

            // An expired ad is loaded again; when that load completes, onLoadAd shows it.
            @Override
            public void onExpireAd() {
                bidmadAppOpen.adLoad();
            }
        });
        // start() runs after the listener is set, so the callbacks are in place before any load
        // result arrives.
        bidmadAppOpen.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a reset the field is null and end() has already run, so it is not called twice.
        if (bidmadAppOpen != null) {
            bidmadAppOpen.end();
        }
    }
}
