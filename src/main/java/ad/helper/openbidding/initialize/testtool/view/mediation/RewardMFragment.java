/*
 * Fragment screen for trying a rewarded ad with load, show and reset buttons and a history board
 * of load presses. onCreateView wires the buttons, then initRewardAd builds the ad object once and
 * attaches a listener. Every callback in that listener is empty, so the screen shows no load,
 * show, reward or failure events. Load writes a history entry and requests an ad; show asks the
 * same object to display it. Reset clears the history and passes this fragment to the reset
 * listener, if one is set.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.R;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.reward.RewardListener;

public class RewardMFragment extends BaseMediationFragment {

    /**
     * Built once per view in initRewardAd; load and show do nothing while it is null.
     */
    private BidmadRewardAd bidmadReward;
    private final String zoneId = "YOUR_REWARD_ZONE_ID";

    public static RewardMFragment newInstance() {
        return new RewardMFragment();
    }

    public RewardMFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_m, container, false);

        Button load = view.findViewById(R.id.btn_common_load);
        Button show = view.findViewById(R.id.btn_common_show);
        Button reset = view.findViewById(R.id.btn_common_reset);

        LinearLayout history_board = view.findViewById(R.id.ll_history_list);
        setHistoryBoard(history_board);

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardAd();
            }
        });

        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardAd();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseHistoryBoard();
                if(resetListener != null) resetListener.onReset(RewardMFragment.this);
            }
        });

        initRewardAd();

        return view;
    }

    private void initRewardAd() {
        bidmadReward = new BidmadRewardAd(getActivity(), zoneId);
        // Every callback below is empty, so ad events change nothing in this screen.
        bidmadReward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd() {

            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {

            }

            @Override
            public void onShowAd() {

            }

            @Override
            public void onClickAd() {

            }

            @Override
            public void onCompleteAd() {

            }

            @Override
            public void onCloseAd() {

            }

            @Override
            public void onSkipAd() {

            }

            @Override
            public void onShowFailAd(BMAdError bmAdError) {

            }
        });
    }

    private void loadRewardAd() {
        if (bidmadReward != null) {
            // The entry is written before the request, so it records the press even if the load
            // later fails.
            writeHistoryBoard();
            bidmadReward.load();
        }
    }

    /**
     * Public, unlike loadRewardAd, so it can be called from outside as well as by the show button.
     */
    public void showRewardAd() {
        if (bidmadReward != null) {
            bidmadReward.show();
        }
    }
}
