/*
 * Test page for rewarded ads. Its view builds one BidmadRewardAd for a fixed zone, and the ad's
 * listener overrides eight callbacks, each of which bumps the grid row with the same name. The
 * grid itself is built from RewardListener's declared methods. Loading is refused with a toast
 * when the narrowed adapter map is empty, while show and reset act on the ad currently held.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.R;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardListener;

public class RewardFragment extends BaseNetworkFragment {

    private BidmadRewardAd bidmadReward;

    /**
     * A single fixed zone key, used for every ad this page creates.
     */
    private String zoneId = "a381d850-c3fb-43c1-b609-b2b90ec6fd8c";

    public static RewardFragment newInstance(String targetNetwork) {
        RewardFragment rewardFragment = new RewardFragment();

        Bundle args = new Bundle();
        // The target is read back in the base onCreate, which narrows the adapter map before
        // onCreateView builds the ad.
        args.putString(rewardFragment.ARGUMENT_KEY, targetNetwork);
        rewardFragment.setArguments(args);

        return rewardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward, container, false);

        Button btn_load = rootView.findViewById(R.id.btn_common_load);
        Button btn_show = rootView.findViewById(R.id.btn_common_show);
        Button btn_reset = rootView.findViewById(R.id.btn_common_reset);

        // The grid must exist before any listener callback reaches setCallbackValue.
        setCallbackList(rootView);

        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardAd();
            }
        });
        btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardAd();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this page to resetListener, declared in BaseFragment; the reward ad is
                // neither paused nor cleared here.
                resetListener.onReset(RewardFragment.this);
            }
        });

        // A recreated view builds a new ad object and listener here and replaces the old one.
        initRewardAd();

        return rootView;
    }

    private void initRewardAd() {
        bidmadReward = new BidmadRewardAd(getActivity(), zoneId);

        // Each override passes its own method name, which setCallbackValue looks up among the rows
        // built from RewardListener's declared methods. A name with no row is ignored there.
        bidmadReward.setRewardListener(new RewardListener() {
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
                setCallbackValue("onShowFailAd");
            }

            @Override
            public void onLoadFailAd(BMAdError error) {
                setCallbackValue("onLoadFailAd");
            }

            // Counted apart from onCloseAd and onSkipAd, so the grid shows which ending each run
            // reached.
            @Override
            public void onCompleteAd() {
                setCallbackValue("onCompleteAd");
            }

            @Override
            public void onClickAd() {
                setCallbackValue("onClickAd");
            }

            @Override
            public void onCloseAd() {
                setCallbackValue("onCloseAd");
            }

            @Override
            public void onSkipAd() {
                setCallbackValue("onSkipAd");
            }
        });
    }

    private void loadRewardAd() {
        // The null check covers a click before initRewardAd has run; the size check covers a
        // target that left the map empty.
        if (Adapter.adaptedMap.size() != 0 && bidmadReward != null) {
            bidmadReward.load();
        } else {
            Toast.makeText(getContext(), ADS.getNetworkName(target) + " 과 일치하는 네트워크가 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void showRewardAd() {
        // Public so that callers outside the page can trigger it; it does nothing until the ad
        // object exists.
        if (bidmadReward != null) {
            bidmadReward.show();
        }
    }
}
