/*
 * Hosts five ad test pages in a ViewPager2 that is switched by a row of custom tabs instead of by
 * swiping. onCreate fills the PagerAdapter through setPage, attaches it, turns off swiping and
 * builds one tab per entry in tabNames; a tab click jumps the pager and recolors the tabs. setPage
 * gives each page a ResetListener. When that page's reset fires, the listener removes the previous
 * replacement fragment, if there is one, and commits a new instance of the same type into a fixed
 * container. The five fields hold those replacements. They start as null, so the first reset only
 * adds a replacement and never removes the pager's original fragment.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.network.PagerAdapter;
import ad.helper.openbidding.initialize.testtool.model.network.ResetListener;
import ad.helper.openbidding.initialize.testtool.view.BaseFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

public class MediationActivity extends FragmentActivity {
    /**
     * The order must match the addFrag order in setPage, because tab index i is used as pager
     * position i.
     */
    private String[] tabNames;
    private ImageView btn_close;
    private LinearLayout customTabLayout;
    private ViewPager2 viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Holds the fragment created by the latest banner reset; the pager's original banner page is
     * never stored here.
     */
    private BannerMFragment bannerMFragment = null;
    private InterstitialMFragment interstitialMFragment = null;
    private RewardMFragment rewardMFragment = null;
    private AppOpenMFragment appOpenMFragment = null;
    private NativeAdMFragment nativeAdMFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testtools_mediation);

        btn_close = findViewById(R.id.iv_mediation_back);
        customTabLayout = findViewById(R.id.layout_tt_tab);
        viewPager = findViewById(R.id.vp_mediation_adtype);

        tabNames = new String[]{"Banner", "Interstitial", "Reward", "NativeAd", "AppOpen"};

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), getLifecycle());
        // The pages are added before setAdapter, so the adapter holds all five when the pager is
        // attached.
        setPage();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // With swiping turned off, only the tab clicks in setCustomTabLayout change the page.
        viewPager.setUserInputEnabled(false);

        for (int i = 0; i < tabNames.length; i++) {
            setCustomTabLayout(tabNames[i], i);
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setPage() {
        BannerMFragment banner = BannerMFragment.newInstance();
        banner.setResetListener(new ResetListener() {
            @Override
            public void onReset(BaseFragment fragment) {
                // onDetach and onDestroy are called directly after the remove is committed, so the
                // fragment's own cleanup runs at once; for a banner, this pauses its ad.
                if (bannerMFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(bannerMFragment).commit();
                    bannerMFragment.onDetach();
                    bannerMFragment.onDestroy();
                    bannerMFragment = null;
                }
                bannerMFragment = BannerMFragment.newInstance();
                // The method reference points back to this same listener, so resetting the new
                // instance repeats the cycle and replaces it in turn.
                bannerMFragment.setResetListener(this::onReset);
                // commit() schedules the transaction on the main thread, so the remove above and
                // this replace run later, in that order, not at this line.
                getSupportFragmentManager().beginTransaction().replace(R.id.banner_m_container, bannerMFragment).commit();
            }
        });
        pagerAdapter.addFrag(banner);

        InterstitialMFragment interstitial = InterstitialMFragment.newInstance();
        // This follows the same reset cycle as the banner, using interstitialMFragment and
        // interstitial_m_container.
        interstitial.setResetListener(new ResetListener() {
            @Override
            public void onReset(BaseFragment fragment) {
                if (interstitialMFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(interstitialMFragment).commit();
                    interstitialMFragment.onDetach();
                    interstitialMFragment.onDestroy();
                    interstitialMFragment = null;
                }
                interstitialMFragment = InterstitialMFragment.newInstance();
                interstitialMFragment.setResetListener(this::onReset);
                getSupportFragmentManager().beginTransaction().replace(R.id.interstitial_m_container, interstitialMFragment).commit();
            }
        });
        pagerAdapter.addFrag(interstitial);

        RewardMFragment reward = RewardMFragment.newInstance();
        // This follows the same cycle, using rewardMFragment and reward_m_container.
        reward.setResetListener(new ResetListener() {
            @Override
            public void onReset(BaseFragment fragment) {
                if (rewardMFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(rewardMFragment).commit();
                    rewardMFragment.onDetach();
                    rewardMFragment.onDestroy();
                    rewardMFragment = null;
                }
                rewardMFragment = RewardMFragment.newInstance();
                rewardMFragment.setResetListener(this::onReset);
                getSupportFragmentManager().beginTransaction().replace(R.id.reward_m_container, rewardMFragment).commit();
            }
        });
        pagerAdapter.addFrag(reward);

        NativeAdMFragment nativeAd = NativeAdMFragment.newInstance();
        // This follows the same cycle, using nativeAdMFragment and nativead_m_container.
        nativeAd.setResetListener(new ResetListener() {
            @Override
            public void onReset(BaseFragment fragment) {
                if (nativeAdMFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(nativeAdMFragment).commit();
                    nativeAdMFragment.onDetach();
                    nativeAdMFragment.onDestroy();
                    nativeAdMFragment = null;
                }
                nativeAdMFragment = NativeAdMFragment.newInstance();
                nativeAdMFragment.setResetListener(this::onReset);
                getSupportFragmentManager().beginTransaction().replace(R.id.nativead_m_container, nativeAdMFragment).commit();
            }
        });
        pagerAdapter.addFrag(nativeAd);

        AppOpenMFragment appOpen = AppOpenMFragment.newInstance();
        // This follows the same cycle. AppOpenMFragment has already ended and dropped its ad in
        // its own reset handler, so the direct onDestroy below does not end it again.
        appOpen.setResetListener(new ResetListener() {
            @Override
            public void onReset(BaseFragment fragment) {
                if (appOpenMFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(appOpenMFragment).commit();
                    appOpenMFragment.onDetach();
                    appOpenMFragment.onDestroy();
                    appOpenMFragment = null;
                }
                appOpenMFragment = AppOpenMFragment.newInstance();
                appOpenMFragment.setResetListener(this::onReset);
                getSupportFragmentManager().beginTransaction().replace(R.id.appopen_m_container, appOpenMFragment).commit();
            }
        });
        pagerAdapter.addFrag(appOpen);
    }

    /**
     * Only position 0 starts gray, matching the page ViewPager2 shows first. The 25 margins are
     * raw pixels. The text size is 16sp converted to pixels, so with a scaled density of 2.0 it
     * becomes 32px.
     */
    private void setCustomTabLayout(String tab, int position) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        if (position == 0) {
            layout.setBackgroundResource(R.drawable.shape_testtools_tab_gray_fill_color);
        } else {
            layout.setBackgroundResource(R.drawable.shape_testtools_tab_white_fill_color);
        }

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(25, 0, 25, 0);
        textView.setLayoutParams(params);
        textView.setText(tab);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics()));
        textView.setTextColor(Color.parseColor("#555555"));
        textView.setGravity(Gravity.CENTER);

        layout.addView(textView);
        // Tabs are added in index order, and setRadioView relies on that when it treats child i of
        // customTabLayout as tab i.
        customTabLayout.addView(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false jumps straight to the page with no scroll animation.
                viewPager.setCurrentItem(position, false);
                setRadioView(layout, position);
            }
        });
    }

    /**
     * Grays the clicked tab and whitens every other child of its parent by index. For example,
     * clicking tab 2 grays it and whitens children 0, 1, 3 and 4. This assumes the parent holds
     * exactly the tab views, in order.
     */
    private void setRadioView(LinearLayout layout, int position) {
        for (int i = 0; i < tabNames.length; i++) {
            if (position == i) {
                layout.setBackgroundResource(R.drawable.shape_testtools_tab_gray_fill_color);
            } else {
                ViewGroup vg = (ViewGroup) layout.getParent();
                vg.getChildAt(i).setBackgroundResource(R.drawable.shape_testtools_tab_white_fill_color);
            }
        }
    }
}
