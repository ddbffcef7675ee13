/*
 * Fragment for testing an app-open ad: it builds the ad on the application, starts it and requests
 * a load as soon as its view is created, and shows the ad as soon as a load succeeds. The load
 * button is relabeled and instead sends the device to the home screen. Listener callbacks write
 * their names into the callback list set up from the view, and an expired ad triggers a new load.
 * Reset passes the fragment to the reset listener, and onDestroy ends the ad object.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.R;
import ad.helper.openbidding.appopen.BidmadAppOpenAd;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;

/**
 * A simple Fragment subclass.
 * Use the {@link AppOpenFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppOpenFragment extends BaseNetworkFragment {

    /**
     * Created in initAppOpenAd from onCreateView and ended in onDestroy.
     */
    private BidmadAppOpenAd bidmadAppOpen;

    private String zoneId = "YOUR_APPOPEN_ZONE_ID";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the network key as the target argument of the new fragment.
     */
    public static AppOpenFragment newInstance(String target) {
        AppOpenFragment fragment = new AppOpenFragment();
        Bundle args = new Bundle();
        args.putString("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_open, container, false);

        final Button load = view.findViewById(R.id.btn_common_load);
        final Button show = view.findViewById(R.id.btn_common_show);
        final Button reset = view.findViewById(R.id.btn_common_reset);

        // Hidden because onLoadAd shows the ad as soon as it is loaded.
        show.setVisibility(View.GONE);

        load.setText("GO BACKGROUND");

        // Set up before the ad is created and loaded, so the list exists when callbacks report.
        setCallbackList(view);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetListener.onReset(AppOpenFragment.this);
            }
        });

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A MAIN intent in the HOME category opens the launcher and puts this app in the
                // background.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        // Init must come first, because loadAppOpenAd shows the no-network message instead of
        // loading while bidmadAppOpen is null.
        initAppOpenAd();
        loadAppOpenAd();

        return view;
    }


    private void initAppOpenAd() {
        // Built with the Application rather than the Activity as its context.
        bidmadAppOpen = new BidmadAppOpenAd(getActivity().getApplication(), zoneId);
        bidmadAppOpen.setAppOpenListener(new AppOpenListener() {
            @Override
            public void onLoadAd() {
                setCallbackValue("onLoadAd");
                // Every successful load is shown at once, so there is no separate show step.
                bidmadAppOpen.adShow();
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                setCallbackValue("onLoadFailAd");
            }

            @Override
            public void onShowAd() {
                setCallbackValue("onShowAd");
            }

            @Override
            public void onShowFailAd(BMAdError bmAdError) {
            }

            @Override
            public void onCloseAd() {
                setCallbackValue("onCloseAd");
            }

            @Override
            public void onExpireAd() {
                setCallbackValue("onExpireAd");
                // An expired ad is replaced by requesting a new one, which onLoadAd then shows.
                bidmadAppOpen.adLoad();
            }
        });

        // Called once after the listener is set; onDestroy makes the matching end call.
        bidmadAppOpen.start();
    }

    private void loadAppOpenAd() {
        // With an empty adapted map the toast names the target network and no load is made, even
        // though the ad object exists.
        if (Adapter.adaptedMap.size() == 0 || bidmadAppOpen == null) {
            Toast.makeText(getContext(), ADS.getNetworkName(target) + " 과 일치하는 네트워크가 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
            bidmadAppOpen.adLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ad object that initAppOpenAd started.
        bidmadAppOpen.end();
    }
}
