/*
 * Builds a test page that loads a banner of a size chosen from a spinner and places its view in a
 * container. The spinner sets zoneId. Each load press removes the current banner, starts the
 * history board, builds a new BidmadBannerAd for the current zoneId and loads it; the listener
 * adds the banner's view only when the load succeeds. Remove and reset pause the banner and empty
 * the container, and reset also clears the history and asks the activity for a new fragment.
 * onResume resumes the last banner created, and onDestroy pauses it.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.BidmadBannerAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;

public class BannerMFragment extends BaseMediationFragment {
    private Spinner spinner;
    private ConstraintLayout bannerLayout;
    private BidmadBannerAd bidmadBanner;

    private final String ZONE_ID_320X50 = "YOUR_BANNER_320X50_ZONE_ID";
    private final String ZONE_ID_320X100 = "YOUR_BANNER_320X100_ZONE_ID";
    private final String ZONE_ID_300X250 = "YOUR_BANNER_300X250_ZONE_ID";

    /**
     * Null until the spinner reports a selection. Android spinners report their initial selection,
     * so this is normally set from the first list item before any load.
     */
    private String zoneId;

    public BannerMFragment() {
        // Required empty public constructor
    }

    public static BannerMFragment newInstance() {
        return new BannerMFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_m, container, false);
        spinner = view.findViewById(R.id.spinner_banner);
        bannerLayout = view.findViewById(R.id.bannerLayout);
        Button loadButton = view.findViewById(R.id.btn_common_load);
        LinearLayout historyLayout = view.findViewById(R.id.ll_history_list);
        Button showButton = view.findViewById(R.id.btn_common_show);
        setHistoryBoard(historyLayout);

        // The banner appears as soon as it loads, so no show button is used.
        showButton.setVisibility(View.GONE);

        // The entries come from the banner_item_list array resource; the switch below compares
        // their text exactly, so "320X50" matches but "320x50" would fall to the default branch.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.banner_item_list,  R.layout.spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinner.getItemAtPosition(position).toString();

                switch (selectedItem) {
                    case "320X50":
                        zoneId = ZONE_ID_320X50;
                        break;
                    case "320X100":
                        zoneId = ZONE_ID_320X100;
                        break;
                    case "300X250":
                        zoneId = ZONE_ID_300X250;
                        break;
                    // The default branch leaves zoneId unchanged. For example, after 320X100 is
                    // picked, selecting an unmatched entry keeps the 320X100 zone id and only
                    // shows the toast.
                    default:
                        Toast.makeText(getContext(), "사이즈를 선택해주세요.", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBannerAd();
            }
        });

        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBannerAd();
            }
        });
        view.findViewById(R.id.btn_common_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is paused and removed first, so it is no longer on screen when the
                // activity replaces this fragment.
                removeBannerAd();
                eraseHistoryBoard();
                if (resetListener != null) {
                    resetListener.onReset(BannerMFragment.this);
                }
            }
        });
        return view;
    }

    private void initBannerAd() {
        // A new object is built for every load; the previous one is only paused by removeBannerAd,
        // never reused.
        bidmadBanner = new BidmadBannerAd(getContext(), zoneId);
        bidmadBanner.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                // The view is added only after a successful load; a failed load leaves the
                // container empty. Clearing first keeps a refresh, or a load still running when
                // load was pressed again, from adding the same view twice.
                bannerLayout.removeAllViews();
                bannerLayout.addView(bidmadBanner.getView());
            }

            @Override
            public void onClickAd() {}

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {}
        });
    }

    /**
     * The order matters: the old banner is cleared first, then the new one is built, and load()
     * runs last because it acts on the object initBannerAd just assigned.
     */
    private void loadBannerAd() {
        removeBannerAd();
        writeHistoryBoard();
        initBannerAd();
        bidmadBanner.load();
    }

    /**
     * With no banner yet, only the container is cleared. The field keeps its last object after
     * removal.
     */
    private void removeBannerAd() {
        if (bidmadBanner != null) {
            bidmadBanner.onPause();
        }
        bannerLayout.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches removeBannerAd without clearing the container, because the view is going
        // away anyway.
        if (bidmadBanner != null) {
            bidmadBanner.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This resumes whichever banner was last created by a load, including one that has since
        // been removed.
        if (bidmadBanner != null) {
            bidmadBanner.onResume();
        }
    }
}
