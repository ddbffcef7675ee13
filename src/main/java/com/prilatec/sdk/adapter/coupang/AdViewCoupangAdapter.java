/*
 * Shows a product banner from Coupang data inside a host ad view. loadAd splits the ad code on "|"
 * and loadCoupang requests product data. The first product fills coupangEntry, a layout is
 * inflated for the requested size, and the product image is fetched with Picasso. Success is
 * reported only once that image arrives, after which setAdElement fills title and price, wires the
 * click and report badges, adds the centred banner and fires the impression URL. Every failure
 * goes through the listener built in setListener as a no-fill, and clicks also start a block
 * period taken from the ad code.
 */
package com.prilatec.sdk.adapter.coupang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.model.CoupangConfig;
import com.prilatec.sdk.adapter.coupang.model.CoupangEntry;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.view.AdSimbol;
import com.prilatec.sdk.view.UITransfer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewCoupangAdapter extends AdViewBidmad {

    /**
     * The ad code split on "|"; onClickAd reads its fourth part as a block time in minutes.
     */
    private String[] adcode = null;
    /**
     * Bound by getBannerLayout; loadCoupang fails the load while it is null.
     */
    private ImageView mainImage = null;

    private RelativeLayout bannerLayout = null;
    private TextView mTitle = null;
    private TextView mPrice = null;
    /**
     * The response "data" array; only its first element is used.
     */
    private JSONArray coupangAdData;
    private CoupangEntry coupangEntry;
    /** Picasso holds its Targets weakly: kept here so the image still arrives. */
    private Target imageTarget;
    private AdViewCoupangAdopListener mCoupangAdopBannerListener;


    public AdViewCoupangAdapter(AdViewModule adview, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adview, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {
        try {
            coupangEntry = new CoupangEntry();
            // The listener is set first, so the catch below can report a failure of the split.
            setListener();
            adcode = adEntry.getAdcode().split("\\|");
            loadCoupang();
        } catch (Exception e) {
            // Any exception thrown while building the entry, splitting or starting the request is
            // reported as a no-fill failure.
            mCoupangAdopBannerListener.onFailedAd();
        }
    }

    private void loadCoupang() {
        // The first lambda handles the response, the second any error delivered by the request.
        CoupangConfig.requestAd(adEntry).subscribe((res) -> {
            if (res == null) {
                LogUtil.write_Log(CoupangAdapter.TAG, "coupang pass mode ApiResponseData : " + res);
                mCoupangAdopBannerListener.onFailedAd();
            } else {
                String message = res.getString("Message");
                coupangAdData = res.getJSONArray("data");
                // Fails unless Message is exactly "success" and data holds at least one product.
                if (!message.equals("success") || coupangAdData == null || coupangAdData.length() == 0) {
                    LogUtil.write_Log(CoupangAdapter.TAG, "coupangAdData.length() 0 : ");
                    mCoupangAdopBannerListener.onFailedAd();
                } else {
                    // Only the first product is shown; a missing field makes the JSON getter
                    // throw.
                    JSONObject jsonObject = coupangAdData.getJSONObject(0);
                    coupangEntry.setImage(jsonObject.getString("productImage"));
                    coupangEntry.setTitle(jsonObject.getString("productName"));
                    coupangEntry.setPrice(jsonObject.getInt("productPrice"));
                    coupangEntry.setLanding_url(jsonObject.getString("productUrl"));
                    coupangEntry.setImp_url(jsonObject.getString("impressionUrl"));
                    String landingUrl = coupangEntry.getLanding_url();
                    // Keeps the text after the first "url=" in the landing URL and Base64-encodes
                    // it on one line, escaped as a query value of the report link; if "url=" is
                    // absent, indexOf gives -1, so the substring starts at index 3.
                    String productUrl = Uri.encode(Base64.encodeToString(landingUrl.substring(landingUrl.indexOf("url=") + 4).getBytes(), Base64.NO_WRAP));
                    coupangEntry.setProduct_url(productUrl);
                    // Also binds mainImage and mTitle, plus mPrice for the 320x100 size.
                    bannerLayout = (RelativeLayout) getBannerLayout(adEntry.getbSize());

                    if (mainImage != null) {
                        // Success is reported only after the bitmap is set, and the rest of the
                        // banner is built after that in onBitmapLoaded.
                        Picasso.get().load(Uri.parse(coupangEntry.getImage())).into(imageTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                mainImage.setImageBitmap(bitmap);
                                mCoupangAdopBannerListener.onLoadAd();
                                setAdElement(coupangEntry.getTitle(), coupangEntry.getPrice());
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                LogUtil.write_Log(CoupangAdapter.TAG, "adopCoupangAd main Image load failure");
                                // A failed image fetch fails the whole load, and no banner is
                                // added.
                                mCoupangAdopBannerListener.onFailedAd();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
                    } else {
                        LogUtil.write_Log(CoupangAdapter.TAG, "AdopCoupang Main Image Resource NotFound");
                        mCoupangAdopBannerListener.onFailedAd();
                    }
                }
            }
        }, (error) -> {
            LogUtil.write_Log(CoupangAdapter.TAG, "AdopCoupang Data Pasing Error : " + error.toString());
            mCoupangAdopBannerListener.onFailedAd();
        });

    }

    /**
     * Runs once the image is in place; builds the rest of the banner and attaches it to mAdview.
     */
    private void setAdElement(String title, int price) {

        mAdview.setBackgroundColor(Color.WHITE);

        if (mTitle != null)
            mTitle.setText(title);

        // The price is shown as the integer followed by "원", e.g. 12900 gives "12900원"; skipped
        // while there is no price view.
        if (mPrice != null)
            mPrice.setText(price + "원");


        // A tap opens the landing URL in whatever app handles it, then records the click and
        // starts the block period.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.write_Log(CoupangAdapter.TAG, "adImage Button Event");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(coupangEntry.getLanding_url()));
                mAdview.getCurrentActivity().startActivity(intent);
                mCoupangAdopBannerListener.onClickAd();
            }
        });


        // Two AdSimbol badges go on the banner: an ad sign at position 7 and a clickable report
        // badge at position 8.
        new AdSimbol.Builder().setContext(mAdview.getCurrentContext())
                .setParentView(bannerLayout)
                .setSize(10)
                .setPosition(7)
                .setCornerRadius(20)
                .build()
                .attachAdSign();

        new AdSimbol.Builder().setContext(mAdview.getCurrentContext())
                .setParentView(bannerLayout)
                .setPosition(8)
                .setSize(12)
                .setCornerRadius(20)
                .build()
                .attachAdReport().setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             Intent i = new Intent(Intent.ACTION_VIEW);
                                                             // Android requires NEW_TASK when an activity is
                                                             // started from a Context that is not an Activity.
                                                             i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                             // The report link carries the encoded product value
                                                             // built in loadCoupang as the product1 parameter.
                                                             i.setData(Uri.parse("https://cdn.example/app-report/index.html?product1=" + coupangEntry.getProduct_url()));
                                                             mAdview.getCurrentContext().startActivity(i);
                                                         }
                                                     }
                );
        // The banner is added to the view only now, after onLoadAd has already been sent from
        // onBitmapLoaded.
        mAdview.addView(mAdview.setPlaceCenter(bannerLayout, adEntry));
        // The impression call is network I/O, which Android does not allow on the main thread, so
        // it runs on its own thread and its result is discarded.
        Thread impressionThread = new Thread(() -> ConnectionUtil.getJSONDataFromUrl(coupangEntry.getImp_url()));

        impressionThread.start();
    }

    /**
     * Inflates the layout for a "WxH" size string and sizes it from the matching dp values through
     * getDpToPx; the handled values are 300x250, 320x50 and 320x100.
     */
    private View getBannerLayout(String size) {
        View v = null;
        switch (size) {
            case "300x250":
                v = LayoutInflater.from(mAdview.getCurrentActivity()).inflate(R.layout.layout_coupang_adop_banner_300_250, null);
                v.setLayoutParams(new RelativeLayout.LayoutParams((int) UITransfer.getDpToPx(mAdview
                        .getCurrentContext(), 300), (int) UITransfer.getDpToPx(mAdview.getCurrentContext(), 250)));
                break;
            case "320x50":
                v = LayoutInflater.from(mAdview.getCurrentActivity()).inflate(R.layout.layout_coupang_adop_banner_320_50, null);
                v.setLayoutParams(new RelativeLayout.LayoutParams((int) UITransfer.getDpToPx(mAdview
                        .getCurrentContext(), 320), (int) UITransfer.getDpToPx(mAdview.getCurrentContext(), 50)));
                break;
            case "320x100":
                v = LayoutInflater.from(mAdview.getCurrentActivity()).inflate(R.layout.layout_coupang_adop_banner_320_100, null);
                v.setLayoutParams(new RelativeLayout.LayoutParams((int) UITransfer.getDpToPx(mAdview
                        .getCurrentContext(), 320), (int) UITransfer.getDpToPx(mAdview.getCurrentContext(), 100)));
                // Only this layout binds the price view.
                mPrice = v.findViewById(R.id.tv_price);
                break;
            default:
                break;
        }

        mainImage = v.findViewById(R.id.iv_main_image);
        mTitle = v.findViewById(R.id.tv_title);
        // A TextView marquee scrolls only while the view is selected, so this lets a long title
        // scroll when the layout uses marquee ellipsizing.
        mTitle.setSelected(true);

        return v;
    }


    /**
     * Internal callbacks raised by the adapter; setListener maps each one onto mAdview.
     */
    public interface AdViewCoupangAdopListener {
        void onLoadAd();

        void onFailedAd();

        void onClickAd();
    }

    private void setListener() {
        mCoupangAdopBannerListener = new AdViewCoupangAdopListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onLoadAd");
                mAdview.loadSuccess(adEntry);
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onFailedAd");
                // Every failure, including parse and image errors, is reported with the no-fill
                // log type.
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onClickAd");
                // adcode[3] is in minutes: "5" gives 5 × 60 × 1000 = 300000 ms. The ad code needs
                // at least four "|" parts with an integer fourth, or this throws before the click
                // is recorded.
                int time = Integer.parseInt(adcode[3]);
                AdFrequency mAdFrequency = AdFrequency.getInstance(mAdview.getCurrentContext());
                mAdFrequency.setAdBlockTime(time * 60 * 1000);
                mAdFrequency.start();
                mAdview.loadClicked(adEntry);
            }
        };
    }
}
