/*
 * Full-screen interstitial that shows up to two product ads from a JSON array passed as an intent
 * extra. It reports to a listener that was registered earlier in a static map under the key also
 * passed in the intent. onCreate parses the data and pins the close button; onStart fixes the
 * orientation and, on the first start only, builds the entries, loads the images with Picasso,
 * fires impression requests and attaches the ad sign and report button. Image clicks open the
 * landing page and report onClickAd. onDestroy clears the saved orientation and reports onCloseAd,
 * and the back key is ignored.
 */
package com.prilatec.sdk.adapter.coupang.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.CoupangAdapter;
import com.prilatec.sdk.adapter.coupang.InterstitialCoupangListener;
import com.prilatec.sdk.adapter.coupang.R;
import com.prilatec.sdk.adapter.coupang.model.CoupangConfig;
import com.prilatec.sdk.adapter.coupang.model.CoupangEntry;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.view.AdSimbol;
import com.prilatec.sdk.view.UITransfer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialCoupangActivity extends Activity {

    // --------- Global Value --------
    private static HashMap<String, InterstitialCoupangListener> listenerMap = new HashMap<>();

    /**
     * Key from the "listener_key" extra that selects this activity's listener in listenerMap.
     */
    private String listenerKey;
    /**
     * Product list from the "coupangAdData" extra; only the first two elements are used.
     */
    private JSONArray mCoupangAdData;

    //------ ui -------
    private LinearLayout contentLayout;
    private ImageView adImgOne;
    private ImageView adImgTwo;
    private ImageButton adCloseBtn;
    private FrameLayout adImgOneLayout;
    private FrameLayout adImgTwoLayout;

    //------ CALLBACK VALUE -------
    public final String ACTIVITY_ORIENTATION = "orientation_activity";
    /**
     * These callback codes are only compared inside callback().
     */
    private final int CALLBACK_CLOSE = 0;
    private final int CALLBACK_CLICK = 3;

    // -------- API 전면광고 객체 선언
    private InterstitialCoupangListener mAdopCoupangInterstitialListener = null;
    /**
     * Created only when a second product exists; while null, the report button opens the report
     * page directly for product one.
     */
    private CoupangReportDialog reportingDialog = null;
    private SPUtil spUtil = null;

    /**
     * A slot stays null when the data has no product for it; a non-null slot 0 also marks the view
     * as already built.
     */
    private CoupangEntry[] coupangEntries = new CoupangEntry[2];
    /** Picasso holds its Targets weakly: kept here so the images still arrive. */
    private Target[] imageTargets = new Target[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_adop_coupang);
        // Any exception here, such as unparsable JSON, finishes the activity.
        try {
            Intent intent = getIntent();
            String coupangDataValue = intent.getStringExtra("coupangAdData");
            mCoupangAdData = new JSONArray(coupangDataValue);

            listenerKey = intent.getStringExtra("listener_key");

            // May be null when nothing was registered under the key; callbacks are then skipped.
            mAdopCoupangInterstitialListener = listenerMap.get(listenerKey);

            contentLayout = findViewById(R.id.adopcoupang_ad_content_layout);
            adImgOne = findViewById(R.id.adopcoupang_ad_image_1);
            adImgTwo = findViewById(R.id.adopcoupang_ad_image_2);
            adCloseBtn = findViewById(R.id.adopcoupang_ad_close);
            adImgOneLayout = findViewById(R.id.adopcoupang_ad_image_layout_1);
            adImgTwoLayout = findViewById(R.id.adopcoupang_ad_image_layout_2);

            //닫기 버튼을 우측 상단에 배치
            int idResBtn = R.id.adopcoupang_ad_close;
            // The close button is constrained to the top-end corner of the container.
            ConstraintSet set = new ConstraintSet();
            ConstraintLayout mLayoutBtn = findViewById(R.id.adopcoupang_ad_container);
            set.clone(mLayoutBtn);
            set.connect(idResBtn, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(idResBtn, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.applyTo(mLayoutBtn);
        } catch (Exception e) {
            e.printStackTrace();
            // finish() called during onCreate sends the activity straight to onDestroy, so onStart
            // and initAdView do not run on bad data.
            closeView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setOrientation();
        // Built on the first start only: a return to the activity keeps its views and posts no
        // impressions again.
        if (coupangEntries[0] == null) initAdView();
    }

    /**
     * The orientation seen at the first start is saved in preferences and reused on later starts,
     * so rotating the device does not change the layout. onDestroy resets the saved value to -1,
     * so the next interstitial samples the device orientation again.
     */
    private void setOrientation() {
        Configuration configInfo = Resources.getSystem().getConfiguration();

        spUtil = new SPUtil(this);
        int activityOrientation = spUtil.getData(ACTIVITY_ORIENTATION, -1);

        if (activityOrientation == -1) {
            activityOrientation = configInfo.orientation;
            spUtil.setData(ACTIVITY_ORIENTATION, configInfo.orientation);
        }

        if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initAdView() {
        // 광고 가져오기 및 랜딩 처리
        try {

            for(int i = 0 ; i < coupangEntries.length ; i++) {
                // With a single-element array, slot 1 stays null and every later step treats the
                // ad as a one-product interstitial.
                if(mCoupangAdData.length() > i) {
                    coupangEntries[i] = new CoupangEntry();
                    JSONObject adData = mCoupangAdData.getJSONObject(i);

                    // getString throws when a key is missing, and the catch below then closes the
                    // activity.
                    coupangEntries[i].setImage(adData.getString(CoupangConfig.IMAGE_NAME));
                    coupangEntries[i].setTitle(adData.getString(CoupangConfig.TITLE_NAME));
                    coupangEntries[i].setLanding_url(adData.getString(CoupangConfig.LANDING_URL_NAME));
                    coupangEntries[i].setImp_url(adData.getString(CoupangConfig.IMP_URL));

                    String url = coupangEntries[i].getLanding_url();
                    String productLink = url.substring(url.indexOf("url=") + 4);
                    // Base64 on one line, escaped as a query value of the report page.
                    String productUrlBase64 = Uri.encode(Base64.encodeToString(productLink.getBytes(), Base64.NO_WRAP));

                    coupangEntries[i].setProduct_url(productUrlBase64);
                }
            }

            // The report dialog is used only when there are two products to choose from.
            if (coupangEntries[1] != null) reportingDialog = new CoupangReportDialog(InterstitialCoupangActivity.this, coupangEntries);

            // With an empty data array slot 0 is null, so this line throws and the catch closes
            // the activity.
            if (coupangEntries[0].getImage() != null) {
                // On load, a rounded and blurred copy is inserted at index 0 as a background
                // behind the sharp rounded image. The rounding is 30dp and the blur radius is 25,
                // and the raw bitmap is also handed to the report dialog.
                Picasso.get().load(Uri.parse(coupangEntries[0].getImage())).into(imageTargets[0] = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ImageView blurImg = new ImageView(InterstitialCoupangActivity.this);
                        int roundingVal = UITransfer.dpToPx(InterstitialCoupangActivity.this, 30f);
                        Bitmap curveBitmap = UITransfer.createCurvedBitmap(bitmap, roundingVal);

                        blurImg.setImageBitmap(UITransfer.applyBlur(InterstitialCoupangActivity.this, curveBitmap, 25f));
                        blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                        blurImg.setVisibility(View.VISIBLE);

                        adImgOneLayout.setVisibility(View.VISIBLE);
                        adImgOneLayout.addView(blurImg, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        adImgOne.setImageBitmap(UITransfer.createCurvedBitmap(bitmap, roundingVal));
                        adImgOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (reportingDialog != null) reportingDialog.setAdImageOne(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

                // The landing page opens in another app while this activity stays open, and the
                // listener is told of the click.
                adImgOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.write_Log(CoupangAdapter.TAG, "adImgOne Button Event");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(coupangEntries[0].getLanding_url()));
                        startActivity(intent);
                        callback(CALLBACK_CLICK);
                    }
                });
            }

            if (coupangEntries[1] != null && coupangEntries[1].getImage() != null) {
                // Same layering as for the first image, filling the second slot and the dialog's
                // second image.
                Picasso.get().load(Uri.parse(coupangEntries[1].getImage())).into(imageTargets[1] = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ImageView blurImg = new ImageView(InterstitialCoupangActivity.this);
                        int roundingVal = UITransfer.dpToPx(InterstitialCoupangActivity.this, 30f);
                        Bitmap curveBitmap = UITransfer.createCurvedBitmap(bitmap, roundingVal);

                        blurImg.setImageBitmap(UITransfer.applyBlur(InterstitialCoupangActivity.this, curveBitmap, 25f));
                        blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                        blurImg.setVisibility(View.VISIBLE);

                        adImgTwoLayout.setVisibility(View.VISIBLE);
                        adImgTwoLayout.addView(blurImg, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        adImgTwo.setImageBitmap(UITransfer.createCurvedBitmap(bitmap, roundingVal));
                        adImgTwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (reportingDialog != null) reportingDialog.setAdImageTwo(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
                adImgTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.write_Log(CoupangAdapter.TAG, "adImgTwo Button Event");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(coupangEntries[1].getLanding_url()));
                        startActivity(intent);
                        callback(CALLBACK_CLICK);
                    }
                });
            } else {
                // Without a second product its whole frame is removed from the layout, leaving
                // product one alone.
                adImgTwoLayout.setVisibility(View.GONE);
            }

            adCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.write_Log(CoupangAdapter.TAG, "adCloseBtn Button Event");
                    closeView();
                }
            });

            // Keeps the close button drawn above the ad content.
            adCloseBtn.bringToFront();

            // Impression을 일으킨다.
            if (coupangEntries[0] != null) {
                if (coupangEntries[0].getImp_url() != null)
                    new Thread(() -> ConnectionUtil.getJSONDataFromUrl(coupangEntries[0].getImp_url())).start();
            }
            if (coupangEntries[1] != null) {
                if (coupangEntries[1].getImp_url() != null)
                    new Thread(() -> ConnectionUtil.getJSONDataFromUrl(coupangEntries[1].getImp_url())).start();
            }

            // The ad sign and the report button are both added to the same container as the close
            // button.
            new AdSimbol.Builder().setContext(this)
                    .setParentView(findViewById(R.id.adopcoupang_ad_container))
                    .setSize(15f)
                    .setPosition(7)
                    .setCornerRadius(20)
                    .build().attachAdSign();

            new AdSimbol.Builder().setContext(this)
                    .setParentView(findViewById(R.id.adopcoupang_ad_container))
                    .setSize(20f)
                    .setPosition(8)
                    .setCornerRadius(20)
                    .build().attachAdReport()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With only one product there is nothing to choose, so the report page
                            // is opened directly with product one's encoded link.
                            if (reportingDialog == null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String baseUrl = "https://report-cdn.example/app-report/index.html?product1=";
                                String params = coupangEntries[0].getProduct_url();
                                intent.setData(Uri.parse(baseUrl + params));
                                startActivity(intent);
                            } else {
                                reportingDialog.show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            closeView();
        }
    }


    /**
     * 리스너 세팅
     *
     * @param listenerKey
     * @param listener
     */
    public static void setInterstitialAdopCoupangListener(String listenerKey, InterstitialCoupangListener listener) {
        // Must be called before the activity starts, with the same key later sent as
        // "listener_key"; registering again under a key replaces the earlier listener.
        listenerMap.put(listenerKey, listener);
    }

    /**
     * 광고 종료.
     */
    public void closeView() {
        // Finishing leads to onDestroy, which sends the close callback.
        finish();
    }

    /**
     * 콜백
     */
    private void callback(int callbackType) {
        // Unknown callback types fall through the switch with no effect.
        if (mAdopCoupangInterstitialListener == null)
            return;

        switch (callbackType) {
            case CALLBACK_CLOSE:
                mAdopCoupangInterstitialListener.onCloseAd();
                break;
            case CALLBACK_CLICK:
                mAdopCoupangInterstitialListener.onClickAd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // spUtil is null when onStart never ran, for example after a failure in onCreate.
        if (spUtil != null) {
            spUtil.setData(ACTIVITY_ORIENTATION, -1);
        }
        // Fires on any destroy, including closes caused by bad data.
        callback(CALLBACK_CLOSE);
    }

    /**
     * Left empty so the back key never closes the ad; only the close button does.
     */
    @Override
    public void onBackPressed() {
        // back 액션 중단.
    }
}
