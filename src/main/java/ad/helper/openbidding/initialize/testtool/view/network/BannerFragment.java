/*
 * Lets a tester pick one of three banner sizes, load a banner for the network passed in as the
 * target, and watch the listener counters in the shared callback grid. The spinner sets zoneId.
 * The LOAD button builds a new BidmadBannerAd for that zone and loads it, and onLoadAd swaps the
 * returned view into bannerLayout. Remove pauses the ad and empties the layout, while reset pauses
 * it and hands the page to resetListener. onResume and onDestroy pass the page lifecycle on to the
 * current banner, if one exists.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.BidmadBannerAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;

public class BannerFragment extends BaseNetworkFragment {
    private ConstraintLayout bannerLayout;
    private Spinner spinner;

    private BidmadBannerAd bidmadBanner;

    /**
     * Only the spinner listener sets this. loadBannerAd reads whatever value it holds at click
     * time, and a label outside the three sizes leaves the earlier value in place.
     */
    private String zoneId;

    /**
     * Zone keys for the three sizes, matched to the spinner labels in onItemSelected.
     */
    private final String ZONE_ID_320X50 = "8671d1bf-d22c-41b2-9714-04e9655545f7";
    private final String ZONE_ID_300X250 = "ad0a47fc-4a14-40bb-bae9-c46d98d72472";
    private final String ZONE_ID_320X100 = "e2f4ee2e-f4bb-45a9-a484-e2b7fdaacec7";

    /**
     * Stores targetNetwork under ARGUMENT_KEY so BaseNetworkFragment.onCreate can read it back and
     * narrow the adapter map before this view is built.
     */
    public static BannerFragment newInstance(String targetNetwork) {
        BannerFragment bannerFragment = new BannerFragment();

        Bundle args = new Bundle();
        args.putString(bannerFragment.ARGUMENT_KEY, targetNetwork);
        bannerFragment.setArguments(args);

        return bannerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_banner_standard, container, false);
        spinner = rootView.findViewById(R.id.spinner_banner);
        bannerLayout = rootView.findViewById(R.id.bannerLayout);
        TextView btn_load = rootView.findViewById(R.id.btn_common_load);
        Button btn_show = rootView.findViewById(R.id.btn_common_show);
        // The shared layout's load control is relabelled, and show is hidden because the banner is
        // placed on screen as soon as onLoadAd fires.
        btn_load.setText("LOAD");
        btn_show.setVisibility(View.GONE);
        // Relies on target, which the base onCreate sets before onCreateView runs, to title the
        // callback grid.
        setCallbackList(rootView);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.banner_item_list, R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Maps the chosen label to a zone. Choosing "300X250" sets zoneId to
                        // ZONE_ID_300X250, while any other label only shows a toast and keeps the
                        // earlier zone.
                        switch (spinner.getItemAtPosition(pos).toString()) {
                            case "320X50":
                                zoneId = ZONE_ID_320X50;
                                break;
                            case "300X250":
                                zoneId = ZONE_ID_300X250;
                                break;
                            case "320X100":
                                zoneId = ZONE_ID_320X100;
                                break;
                            default:
                                Toast.makeText(getContext(), "사이즈를 선택해주세요.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        rootView.findViewById(R.id.btn_common_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBannerAd();
            }
        });
        rootView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBannerAd();
            }
        });
        rootView.findViewById(R.id.btn_common_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses any live banner before the page is handed off. Both fields are checked
                // because no banner exists before the first LOAD and resetListener may be unset.
                if (bidmadBanner != null) {
                    bidmadBanner.onPause();
                }

                if (resetListener != null) {
                    resetListener.onReset(BannerFragment.this);
                }
            }
        });

        return rootView;
    }

    private void initBannerAd() {
        // Each call replaces the field with a new ad bound to the current zoneId, so a size change
        // takes effect on the next LOAD.
        bidmadBanner = new BidmadBannerAd(getContext(), zoneId);
        bidmadBanner.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                setCallbackValue("onLoadAd");
                // Each successful load (a refresh too) shows only the newest banner; adding it
                // again without clearing would throw, as it already has a parent.
                bannerLayout.removeAllViews();
                bannerLayout.addView(bidmadBanner.getView());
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

    private void loadBannerAd() {
        // An empty adapter map means the narrowed map holds nothing for this page's target. In
        // that case no ad is built and the toast names the network.
        if (Adapter.adaptedMap.size() != 0) {
            initBannerAd();
            bidmadBanner.load();
        } else {
            Toast.makeText(getContext(), ADS.getNetworkName(target) + " 과 일치하는 네트워크가 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeBannerAd() {
        if (bidmadBanner != null) {
            bidmadBanner.onPause();
        }
        // Clearing the layout drops the banner view, but the ad object stays in the field, so
        // onResume can still resume it.
        bannerLayout.removeAllViews();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first and may put the full adapter map back; here the banner is
        // only paused.
        super.onDestroy();
        if (bidmadBanner != null) {
            bidmadBanner.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bidmadBanner stays null until the first LOAD, so nothing is resumed before then.
        if (bidmadBanner != null) {
            bidmadBanner.onResume();
        }
    }
}
