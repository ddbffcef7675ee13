/*
 * Shows up to two products, read from a JSON array passed in the launching Intent, as a
 * full-screen reward ad. onCreate parses the extras and finds the listener stored in the static
 * map under the passed key. The first onStart locks the orientation, then builds the entries,
 * images, tap handlers, impression requests, info pill, ad mark and report badge. Tapping a
 * product opens its landing URL and marks the visit, and onResume then hides the pill. onDestroy
 * reports complete or skip based on that visit, clears the stored orientation, then reports close.
 */
package com.prilatec.sdk.adapter.coupang.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.CoupangAdapter;
import com.prilatec.sdk.adapter.coupang.R;
import com.prilatec.sdk.adapter.coupang.RewardCoupangListener;
import com.prilatec.sdk.adapter.coupang.model.CoupangEntry;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.view.AdSimbol;
import com.prilatec.sdk.view.UITransfer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardCoupangActivity extends Activity {
    /**
     * Preference key holding the orientation chosen on the first start; onDestroy resets it to -1.
     */
    public final String ACTIVITY_ORIENTATION = "orientation_activity";
    /**
     * Static registry shared by all instances. The launcher stores a listener under a key and
     * passes that key as the "listener_key" extra, so the listener must be registered before the
     * activity starts or every callback is skipped.
     */
    private static HashMap<String, RewardCoupangListener> listenerMap = new HashMap<>();

    /**
     * Status codes used only by callback, which maps each one to a single listener method.
     */
    private final int CALLBACK_CLOSE = 0;
    private final int CALLBACK_COMPLETE = 1;
    private final int CALLBACK_SKIP = 2;
    private final int CALLBACK_CLICK = 3;

    private final int TEXT_VERTICAL = 0;
    private final int TEXT_HORIZONTAL = 1;

    private ImageButton adCloseBtn;
    private ImageView adImgOne, adImgTwo;
    private FrameLayout adImgOneLayout, adImgTwoLayout;

    private LinearLayout contentLayout;

    private JSONArray mCoupangAdData;
    private int serverTimeData;
    private String listenerKey;
    private RewardCoupangListener mAdopCoupangRewardListener;
    /**
     * Slot i holds the product at index i of the JSON array. With a one-item array slot 1 stays
     * null, and that null selects the single-product layout and the report web page below.
     */
    private CoupangEntry[] coupangEntries = new CoupangEntry[2];
    /** Picasso holds its Targets weakly: kept here so the images still arrive. */
    private Target[] imageTargets = new Target[2];

    /**
     * Set by either product tap. It decides between complete and skip in onDestroy and makes
     * onResume hide the info pill.
     */
    private boolean isClicked = false;
    private String infoText = "";
    private ViewGroup adClickInfoLayout = null;
    private CoupangReportDialog reportDialog = null;
    private SPUtil spUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_reward_adop_coupang);
        // Any exception here, including a malformed "coupangAdData" extra, finishes the activity
        // through the catch.
        try {
            Intent intent = getIntent();
            String items = intent.getStringExtra("coupangAdData");
            mCoupangAdData = new JSONArray(items);
            // Defaults to 0 when the extra is absent.
            serverTimeData = intent.getIntExtra("serverTimeData", 0);
            listenerKey = intent.getStringExtra("listener_key");
            // Null when no listener was registered under the key; callback then does nothing.
            mAdopCoupangRewardListener = listenerMap.get(listenerKey);

            contentLayout = findViewById(R.id.adopcoupang_ad_content_layout);

            adImgOne = findViewById(R.id.adopcoupang_ad_image_1);
            adImgTwo = findViewById(R.id.adopcoupang_ad_image_2);
            adCloseBtn = findViewById(R.id.adopcoupang_ad_close);
            adImgOneLayout = findViewById(R.id.adopcoupang_ad_image_layout_1);
            adImgTwoLayout = findViewById(R.id.adopcoupang_ad_image_layout_2);

            // Pins the close button to the container's top-end corner. connect replaces any
            // constraint the layout already gave those two sides.
            int closeButtonId = R.id.adopcoupang_ad_close;
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = findViewById(R.id.adopcoupang_ad_container);
            constraintSet.clone(constraintLayout);
            constraintSet.connect(closeButtonId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(closeButtonId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.applyTo(constraintLayout);
        } catch (Exception e) {
            e.printStackTrace();
            closeView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setOrientation();
        // Built on the first start only: a return from the landing page posts no impressions again.
        if (coupangEntries[0] == null) initAdView();
    }

    private void setOrientation() {
        // Reads the system-wide configuration rather than this activity's, so the value follows
        // the device's current orientation.
        int screenOrientation = Resources.getSystem().getConfiguration().orientation;
        spUtil = new SPUtil(this);
        // A stored value wins over the current one, so a later onStart of the same ad, such as
        // after returning from the landing page, keeps the first orientation even if the device
        // was rotated. The value -1 means nothing is stored yet.
        int activityOrientation = spUtil.getData(ACTIVITY_ORIENTATION, -1);
        if (activityOrientation == -1) {
            spUtil.setData(ACTIVITY_ORIENTATION, screenOrientation);
            activityOrientation = screenOrientation;
        }

        // Landscape places the products side by side and locks landscape. Every other value stacks
        // them and locks portrait.
        if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Called from the first onStart: builds the entries, loads the images, sets the click
     * listeners and requests the impression URLs.
     */
    private void initAdView() {
        try {
            // Only the first two items are read and any further ones are ignored. With one item
            // the second slot stays null.
            for (int i = 0; i < coupangEntries.length; i++) {
                if (mCoupangAdData.length() > i) {
                    coupangEntries[i] = new CoupangEntry();
                    JSONObject adData = mCoupangAdData.getJSONObject(i);
                    // getString throws when a key is missing, so one absent field sends control to
                    // the catch and closes the screen.
                    coupangEntries[i].setImage(adData.getString("productImage"));
                    coupangEntries[i].setTitle(adData.getString("productName"));
                    coupangEntries[i].setLanding_url(adData.getString("productUrl"));
                    coupangEntries[i].setImp_url(adData.getString("impressionUrl"));

                    // Base64 of the target URL that follows "url=" in the landing URL, used by the report page
                    String landing = coupangEntries[i].getLanding_url();
                    // Example: "a?url=xyz" has "url=" at index 2, so substring(6) is "xyz", which
                    // encodes to "eHl6" (one line, escaped as a query value). Without "url=",
                    // indexOf is -1 and the first three characters are dropped.
                    String productUrlBase64 = Uri.encode(Base64.encodeToString(landing.substring(landing.indexOf("url=") + 4).getBytes(), Base64.NO_WRAP));
                    coupangEntries[i].setProduct_url(productUrlBase64);
                }
            }

            // The dialog is created only when both products exist. Otherwise the report badge
            // opens a web page instead.
            if (coupangEntries[1] != null) {
                reportDialog = new CoupangReportDialog(this, coupangEntries);
            }

            // With an empty array slot 0 is null, so this call throws and the catch closes the
            // screen.
            if (coupangEntries[0].getImage() != null) {
                // The Target is stored in imageTargets in the same expression that hands it to
                // Picasso, so it stays reachable until the bitmap arrives.
                Picasso.get().load(Uri.parse(coupangEntries[0].getImage())).into(imageTargets[0] = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A rounded, blurred copy stretched with FIT_XY forms a backdrop. Added at
                        // child index 0, it draws beneath the sharp image in the frame.
                        ImageView blurImageView = new ImageView(RewardCoupangActivity.this);
                        int radius = UITransfer.dpToPx(RewardCoupangActivity.this, 30);
                        blurImageView.setImageBitmap(UITransfer.applyBlur(RewardCoupangActivity.this, UITransfer.createCurvedBitmap(bitmap, radius), 25f));
                        blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        blurImageView.setVisibility(View.VISIBLE);

                        // The frame is made visible only when a bitmap arrives. A failed load runs
                        // the empty callbacks and leaves the frame as the layout defines it.
                        adImgOneLayout.setVisibility(View.VISIBLE);
                        adImgOneLayout.addView(blurImageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        adImgOne.setImageBitmap(UITransfer.createCurvedBitmap(bitmap, radius));
                        adImgOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The dialog receives the raw bitmap, not the rounded copy.
                        if (reportDialog != null) reportDialog.setAdImageOne(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

                // Each tap opens the landing URL with ACTION_VIEW and reports a click, so repeated
                // taps each call onClickAd.
                adImgOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.write_Log(CoupangAdapter.TAG, "adImgOne Button Event");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(coupangEntries[0].getLanding_url()));
                        startActivity(intent);
                        isClicked = true;
                        callback(CALLBACK_CLICK);
                    }
                });
            }

            if (coupangEntries[1] != null && coupangEntries[1].getImage() != null) {
                Picasso.get().load(Uri.parse(coupangEntries[1].getImage())).into(imageTargets[1] = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ImageView blurImageView = new ImageView(RewardCoupangActivity.this);
                        // Same flow as the first image, but with a 40 dp corner radius instead of
                        // 30.
                        int radius2 = UITransfer.dpToPx(RewardCoupangActivity.this, 40);
                        blurImageView.setImageBitmap(UITransfer.applyBlur(RewardCoupangActivity.this, UITransfer.createCurvedBitmap(bitmap, radius2), 25f));
                        blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        blurImageView.setVisibility(View.VISIBLE);

                        adImgTwoLayout.setVisibility(View.VISIBLE);
                        adImgTwoLayout.addView(blurImageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        adImgTwo.setImageBitmap(UITransfer.createCurvedBitmap(bitmap, radius2));
                        adImgTwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (reportDialog != null) reportDialog.setAdImageTwo(bitmap);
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
                        isClicked = true;
                        callback(CALLBACK_CLICK);
                    }
                });
            } else {
                // Without a second product its frame is removed from the layout, leaving the space
                // to the first.
                adImgTwoLayout.setVisibility(View.GONE);
            }

            adCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.write_Log(CoupangAdapter.TAG, "adCloseBtn Button Event");
                    closeView();
                }
            });

            // Moves the close button to the end of the container's child order, so it draws over
            // the other children.
            adCloseBtn.bringToFront();

            // Each impression URL is requested once on its own background thread, because Android
            // forbids network calls on the main thread. The response is discarded.
            if (coupangEntries[0] != null && coupangEntries[0].getImp_url() != null) {
                new Thread(() -> ConnectionUtil.getJSONDataFromUrl(coupangEntries[0].getImp_url())).start();
            }

            if (coupangEntries[1] != null && coupangEntries[1].getImp_url() != null) {
                new Thread(() -> ConnectionUtil.getJSONDataFromUrl(coupangEntries[1].getImp_url())).start();
            }

            ConstraintLayout mContainer = findViewById(R.id.adopcoupang_ad_container);
            // setAdClickInfo builds the pill only once per instance.
            setAdClickInfo(mContainer, "쿠팡 방문하면 리워드 지급");
            // Adds two badges from the shared view library: a small ad mark and a report button.
            // The size, position and radius values are passed through as given.
            new AdSimbol.Builder()
                    .setContext(this)
                    .setParentView(mContainer)
                    .setSize(15)
                    .setPosition(7)
                    .setCornerRadius(20)
                    .build()
                    .attachAdSign();

            new AdSimbol.Builder()
                    .setContext(this)
                    .setParentView(mContainer)
                    .setSize(20)
                    .setPosition(8)
                    .setCornerRadius(20)
                    .build()
                    .attachAdReport()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a single product this opens the report web page in a new task,
                            // using slot 0's encoded product URL as the query value. With two
                            // products it shows the dialog built earlier.
                            if (reportDialog == null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String path = "https://reports.example/app-report/index.html?product1=" + coupangEntries[0].getProduct_url();
                                intent.setData(Uri.parse(path));
                                startActivity(intent);
                            } else {
                                reportDialog.show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            closeView();
        }
    }

    /**
     * Call this before starting the activity with the same key. A second call with that key
     * replaces the earlier listener.
     */
    public static void setRewardAdopCoupangListener(String key, RewardCoupangListener listener) {
        listenerMap.put(key, listener);
    }

    /**
     * Builds a white rounded pill holding the given text and adds it to the container. The null
     * check makes every later call a no-op.
     */
    private void setAdClickInfo(ConstraintLayout container, String text) {
        if (adClickInfoLayout == null) {
            adClickInfoLayout = new LinearLayout(this);
            adClickInfoLayout.setId(View.generateViewId());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            adClickInfoLayout.setLayoutParams(linearLayoutParams);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(UITransfer.dpToPx(this, 30));
            gradientDrawable.setColor(Color.parseColor("#ffffff"));
            int elevation = UITransfer.dpToPx(this, 10);
            adClickInfoLayout.setElevation(elevation);
            adClickInfoLayout.setBackground(gradientDrawable);

            TextView textView = new TextView(this);
            textView.setId(View.generateViewId());

            LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textViewParam);

            int vPadding = UITransfer.dpToPx(this, 5);
            int hPadding = UITransfer.dpToPx(this, 12);
            textView.setPadding(hPadding, vPadding, hPadding, vPadding);
            textView.setText(text);

            // Replaces the LinearLayout params set above, because the pill's parent is the
            // ConstraintLayout and only its params take effect.
            adClickInfoLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT));

            adClickInfoLayout.addView(textView);
            container.addView(adClickInfoLayout);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(container);
            int margin_13 = UITransfer.dpToPx(this, 13);
            // Places the pill 13 dp left of the close button and 13 dp below the container's top.
            constraintSet.connect(adClickInfoLayout.getId(), ConstraintSet.RIGHT, R.id.adopcoupang_ad_close, ConstraintSet.LEFT, margin_13);
            constraintSet.connect(adClickInfoLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin_13);
            // Copies the 10 dp elevation into the set so that applyTo carries it for this view.
            constraintSet.setApplyElevation(adClickInfoLayout.getId(), true);
            constraintSet.setElevation(adClickInfoLayout.getId(), adClickInfoLayout.getElevation());
            constraintSet.applyTo(container);
        }
    }

    public void setText(String text) {
        infoText = text;
    }

    /**
     * True once either product has been tapped.
     */
    public boolean getVisited() {
        return isClicked;
    }

    public void closeView() {
        finish();
    }
    
    /**
     * Does nothing without a registered listener. A code with no matching case falls through the
     * switch silently.
     */
    private void callback(int status) {
        if (mAdopCoupangRewardListener == null) return;
        switch (status) {
            case CALLBACK_CLOSE:
                mAdopCoupangRewardListener.onCloseAd();
                break;
            case CALLBACK_COMPLETE:
                mAdopCoupangRewardListener.onCompleteAd();
                break;
            case CALLBACK_SKIP:
                mAdopCoupangRewardListener.onSkipAd();
                break;
            case CALLBACK_CLICK:
                mAdopCoupangRewardListener.onClickAd();
                break;
        }
    }

    /**
     * The override is empty, so the back key does not close the screen and the close button is the
     * way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Reports onCompleteAd if a product was tapped, otherwise onSkipAd, and always reports
     * onCloseAd last. The stored orientation is reset in between, so the next ad reads the device
     * orientation afresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isClicked) {
            callback(CALLBACK_COMPLETE);
        } else {
            callback(CALLBACK_SKIP);
        }
        // spUtil is assigned only in setOrientation, so it is null when onStart never ran.
        if (spUtil != null) {
            spUtil.setData(ACTIVITY_ORIENTATION, -1);
        }
        callback(CALLBACK_CLOSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a return from a landing page the pill becomes INVISIBLE rather than GONE, so it
        // keeps its space and the constraint layout does not shift.
        if (adClickInfoLayout != null) {
            if (isClicked && adClickInfoLayout.getVisibility() == View.VISIBLE) {
                adClickInfoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
