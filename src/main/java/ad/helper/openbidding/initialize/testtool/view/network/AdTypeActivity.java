/*
 * Activity that shows, for one ad network picked by key, a tab and a test fragment for each ad
 * type whose adapter class can be loaded. onCreate finds the adapter entry whose key equals the
 * intent extra. For each of the five ad types it builds a full class name from the adapter
 * package, the network's package part, a per-type prefix and the network name plus Adapter, and
 * keeps the indices that ClassLoadManager resolves. For each found index it adds a tab and a pager
 * page in the same order, so tab position and page index match. Each fragment's reset listener
 * puts a fresh instance for the same network into a fixed container.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.network.ClassLoadManager;
import ad.helper.openbidding.initialize.testtool.model.network.PagerAdapter;
import ad.helper.openbidding.initialize.testtool.model.network.ResetListener;
import ad.helper.openbidding.initialize.testtool.view.BaseFragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.ArrayList;

public class AdTypeActivity extends FragmentActivity {
    private final String TAG = "TestTools AdTypeActivity";
    /**
     * Tab titles as lower-cased enum names; index i here matches index i in CLASS_NAME_AD_TYPES
     * and the case numbers of the switch below.
     */
    private final String[] PACKAGE_EDGES = new String[]{
            ReflectionFactor.AdTypeName.BANNER.name().toLowerCase(),
            ReflectionFactor.AdTypeName.NATIVEAD.name().toLowerCase(),
            ReflectionFactor.AdTypeName.INTERSTITIAL.name().toLowerCase(),
            ReflectionFactor.AdTypeName.REWARD.name().toLowerCase(),
            ReflectionFactor.AdTypeName.APPOPEN.name().toLowerCase()
    };
    /**
     * Per-type name parts; each is joined directly before searchClassName when an adapter class
     * name is built.
     */
    private final String[] CLASS_NAME_AD_TYPES = new String[]{
            ReflectionFactor.AdTypeName.BANNER.VALUE,
            ReflectionFactor.AdTypeName.NATIVEAD.VALUE,
            ReflectionFactor.AdTypeName.INTERSTITIAL.VALUE,
            ReflectionFactor.AdTypeName.REWARD.VALUE,
            ReflectionFactor.AdTypeName.APPOPEN.VALUE
    };

    private ViewPager2 viewPager;
    private PagerAdapter pagerAdapter = null;

    /**
     * These four are set only when an adapted map key equals the intent key; otherwise they stay
     * null, and string concatenation puts the text null into every class name looked up below.
     */
    private String targetNetworkKey;
    private String searchClassName = null;
    private String packageSuffix = null;
    private String AdNetworkName;

    /**
     * Class name parts of the found types in tab order; its size gives the next tab position and
     * the tab count walked by setRadioView.
     */
    private ArrayList<String> supportType = new ArrayList<>();
    /**
     * Ascending indices from 0 to 4 into the two type arrays, one for each type whose class was
     * found.
     */
    private ArrayList<Integer> findClassList = new ArrayList<>();

    private LinearLayout customTabLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testtools_ad_type);

        customTabLayout = findViewById(R.id.layout_tt_tab);
        viewPager = findViewById(R.id.vp_type);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), getLifecycle());

        //ad_network_key 값을 통해 Adapter 패키지 명과 클래스 명을 추출한다.
        Intent intent = getIntent();
        // Key sent by AdNetworkActivity for the tapped network.
        String targetKey = intent.getStringExtra("ad_network_key");
        //패키지명
        for (String key : Adapter.adaptedMap.keySet()) {
            // Null entries are skipped; map keys are unique, so at most one entry matches the
            // target key.
            AdapterEntry adapterEntry = Adapter.adaptedMap.get(key);
            if (adapterEntry != null) {
                if (key.equals(targetKey)) {
                    targetNetworkKey = key;
                    packageSuffix = adapterEntry.getPackages();
                    AdNetworkName = adapterEntry.getName();

                    // The class searched for ends with the network name followed by Adapter.
                    searchClassName = AdNetworkName + "Adapter";
                }
            }
        }

        //광고 타입(배너, 전,면 등등)이 포함된 패키지명과 광고 네트워크 클래스명을 이용하여 Full class 이름을 생성한다.
        for (int i = 0; PACKAGE_EDGES.length > i; i++) {
            // For type index 0 the name is the adapter package, a dot, packageSuffix, a dot, then
            // CLASS_NAME_AD_TYPES[0] joined directly to searchClassName.
            OBHLog.write(TAG, "TestTool find full name to ad network : " + ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE + "." + packageSuffix + "." + CLASS_NAME_AD_TYPES[i] + searchClassName);
            // A non-null class means this network has an adapter for the type at index i.
            if (ClassLoadManager.getClass(ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE + "." + packageSuffix + "." + CLASS_NAME_AD_TYPES[i] + searchClassName) != null) {
                findClassList.add(i);
            }
        }

        for (int index : findClassList) {
            // Read before supportType grows below, so found types get positions 0, 1, 2 in order;
            // if only indices 1 and 3 are found, native ad is tab 0 and reward is tab 1, matching
            // the order of pages in pagerAdapter.
            int position = supportType.size();
            //광고 타입별 Tab Layout 생성
            setCustomTabLayout(PACKAGE_EDGES[index], position);
            supportType.add(CLASS_NAME_AD_TYPES[index]);

            //광고 타입별 Fragment 생성
            switch (index) {
                case 0: // banner
                    BannerFragment bannerFragment = BannerFragment.newInstance(targetNetworkKey);
                    // The listener passes itself to each new instance through this::onReset, so
                    // later resets also work; the new fragment goes through the activity's
                    // fragment manager into banner_container and is not added to pagerAdapter.
                    bannerFragment.setResetListener(new ResetListener() {
                        @Override
                        public void onReset(BaseFragment baseFragment) {
                            BannerFragment newFragment = BannerFragment.newInstance(targetNetworkKey);
                            newFragment.setResetListener(this::onReset);
                            getSupportFragmentManager().beginTransaction().replace(R.id.banner_container, newFragment).commit();
                        }
                    });
                    pagerAdapter.addFrag(bannerFragment);
                    break;
                case 1: // native_ad
                    NativeAdFragment nativeAdFragment = NativeAdFragment.newInstance(targetNetworkKey);
                    // Same reset pattern as the banner case, with container_native_ad as the
                    // target view.
                    nativeAdFragment.setResetListener(new ResetListener() {
                        @Override
                        public void onReset(BaseFragment baseFragment) {
                            NativeAdFragment newFragment = NativeAdFragment.newInstance(targetNetworkKey);
                            newFragment.setResetListener(this::onReset);
                            getSupportFragmentManager().beginTransaction().replace(R.id.container_native_ad, newFragment).commit();
                        }
                    });
                    pagerAdapter.addFrag(nativeAdFragment);
                    break;
                case 2: // Interstitial
                    InterstitialFragment interstitialFragment = InterstitialFragment.newInstance(targetNetworkKey);
                    interstitialFragment.setResetListener(new ResetListener() {
                        @Override
                        public void onReset(BaseFragment baseFragment) {
                            InterstitialFragment newFragment = InterstitialFragment.newInstance(targetNetworkKey);
                            newFragment.setResetListener(this::onReset);
                            getSupportFragmentManager().beginTransaction().replace(R.id.interstitial_container, newFragment).commit();
                        }
                    });
                    pagerAdapter.addFrag(interstitialFragment);
                    break;
                case 3: // reward
                    RewardFragment rewardFragment = RewardFragment.newInstance(targetNetworkKey);
                    rewardFragment.setResetListener(new ResetListener() {
                        @Override
                        public void onReset(BaseFragment baseFragment) {
                            RewardFragment newFragment = RewardFragment.newInstance(targetNetworkKey);
                            newFragment.setResetListener(this::onReset);
                            getSupportFragmentManager().beginTransaction().replace(R.id.reward_container, newFragment).commit();
                        }
                    });
                    pagerAdapter.addFrag(rewardFragment);
                    break;
                case 4: // appopen
                    AppOpenFragment appOpenFragment = AppOpenFragment.newInstance(targetNetworkKey);
                    appOpenFragment.setResetListener(new ResetListener() {
                        @Override
                        public void onReset(BaseFragment baseFragment) {
                            AppOpenFragment newFragment = AppOpenFragment.newInstance(targetNetworkKey);
                            newFragment.setResetListener(this::onReset);
                            getSupportFragmentManager().beginTransaction().replace(R.id.appopen_container, newFragment).commit();
                        }
                    });
                    pagerAdapter.addFrag(appOpenFragment);
                    break;
                // Indices from findClassList are only 0 to 4, so this branch is never taken for
                // them.
                default:
                    break;
            }
        }

        // Set after every page is added, so the adapter starts with its full list.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Swiping is off, so pages change only through clicks on the custom tabs.
        viewPager.setUserInputEnabled(false);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Adds one clickable tab to customTabLayout; number is the page index it selects and the child
     * index the tab gets.
     */
    private void setCustomTabLayout(String title, int number) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundResource(R.drawable.shape_testtools_tab_white_fill_color);

        TextView tv = new TextView(this);

        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(25, 0, 25, 0);

        tv.setLayoutParams(params);
        tv.setText(title);
        // Converts 16 sp to pixels with the display metrics, then applies that value as a pixel
        // size.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        tv.setTextColor(Color.parseColor("#555555"));
        tv.setGravity(Gravity.CENTER);

        layout.addView(tv);
        customTabLayout.addView(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager to this tab's page with animation, then marks this tab as
                // selected.
                viewPager.setCurrentItem(number, true);
                setRadioView(layout, number);
            }
        });
    }

    /**
     * Gives the chosen tab the gray background and every other child of the same parent, by index,
     * the white one; this depends on the parent's children being exactly the tabs in position
     * order.
     */
    private void setRadioView(LinearLayout view, int position) {
        for (int index = 0; index < supportType.size(); index++) {
            if (position == index) {
                view.setBackgroundResource(R.drawable.shape_testtools_tab_gray_fill_color);
            } else {
                ((ViewGroup) view.getParent()).getChildAt(index).setBackgroundResource(R.drawable.shape_testtools_tab_white_fill_color);
            }
        }
    }
}
