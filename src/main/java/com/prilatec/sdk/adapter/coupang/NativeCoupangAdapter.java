/*
 * Loads a product ad list and renders its first product into caller-supplied native ad views.
 * loadAd creates an inner listener that maps outcomes to the NativeAdModule, then subscribes to
 * requestAd. On a "success" reply with a non-empty data array, the first product's fields are
 * copied into a CoupangEntry and its image is fetched with Picasso into mCustomView. Only a
 * delivered bitmap triggers load success and setAdElement. setAdElement binds title, price and
 * icon, wires the landing-page click and a report button, adds the container to mLayout and fires
 * the impression URL. A click opens the landing page and starts the AdFrequency block timer,
 * measured in minutes from adcode element 3.
 */
package com.prilatec.sdk.adapter.coupang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.model.CoupangConfig;
import com.prilatec.sdk.adapter.coupang.model.CoupangEntry;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.NativeAdBidmad;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.view.AdSimbol;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeCoupangAdapter extends NativeAdBidmad {
    /**
     * Internal callbacks that translate this adapter's outcomes into module calls; set up in
     * setListener.
     */
    public interface NativeAdCoupangListener {
        void onClickAd();
        void onLoadAd();
        void onFailedAd();
    }
    private NativeAdCoupangListener mCoupangNativeAdListener = null;
    private JSONArray coupangAdData;
    /**
     * Holds the fields of the first product in the reply, read later by the click, report and
     * impression steps.
     */
    private CoupangEntry coupangEntry = null;
    /** Picasso holds its Targets weakly: kept here so the image still arrives. */
    private Target imageTarget;
    private String[] adcode = null;
    public NativeCoupangAdapter(NativeAdModule nativead, AdEntry adinfo, ViewGroup layout, ImageView iconImage, TextView titleText, TextView subtitleText, ImageView customView, Button adCallToAction,ARPMEntry arpmEntry) {
        super(nativead,adinfo,layout,iconImage,titleText,subtitleText,customView,adCallToAction,arpmEntry);
        coupangEntry = new CoupangEntry();
        // Split once at construction; index 3 is read as minutes each time the ad is clicked.
        adcode = mAdEntry.getAdcode().split("\\|");
    }

    @Override
    public void loadAd() {
        try {
            // The listener is created first, as every branch of the subscription calls it.
            setListener();
            loadCoupang();
        } catch (Exception e) {
            LogUtil.write_Log(CoupangAdapter.TAG,"Exception loadAdview : " + e.getMessage());
            new BMAdError(300).printMsg(CoupangAdapter.TAG,e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadCoupang() {
        CoupangConfig.requestAd(mAdEntry)
                .subscribe(coupangApiResponseData -> {
                    LogUtil.write_Log(CoupangAdapter.TAG,"coupang pass result : " + coupangApiResponseData.toString());
                    if(coupangApiResponseData == null) {
                        LogUtil.write_Log(CoupangAdapter.TAG,"coupang pass mode ApiResponseData : " + coupangApiResponseData.toString());
                        mCoupangNativeAdListener.onFailedAd();
                    }else {
                        // The reply must carry a "success" Message and a non-empty data array; any
                        // other reply counts as no fill.
                        final String message = coupangApiResponseData.getString("Message");
                        coupangAdData = coupangApiResponseData.getJSONArray("data");
                        if(message.equals("success") && coupangAdData != null && coupangAdData.length() != 0){
                            LogUtil.write_Log(CoupangAdapter.TAG,"coupangAdData is : " + coupangAdData );
                            // Only the first product is used, even when the array holds more.
                            final JSONObject object = coupangAdData.getJSONObject(0);
                            coupangEntry.setImage(object.getString("productImage"));
                            coupangEntry.setTitle(object.getString("productName"));
                            coupangEntry.setPrice(object.getInt("productPrice"));
                            coupangEntry.setLanding_url(object.getString("productUrl"));
                            coupangEntry.setImp_url(object.getString("impressionUrl"));
                            String urlTmp = coupangEntry.getLanding_url();
                            // Keeps the text after the first "url="; for "...&url=https%3A%2F%2Fa"
                            // that is "https%3A%2F%2Fa". With no "url=", indexOf gives -1, so the
                            // substring starts at index 3.
                            urlTmp = urlTmp.substring(urlTmp.indexOf("url=") + 4);
                            // Base64 on one line, escaped as the product1 query value for the
                            // report page.
                            String base64Result = Uri.encode(Base64.encodeToString(urlTmp.getBytes(), Base64.NO_WRAP));
                            coupangEntry.setProduct_url(base64Result);

                            // Without a custom view there is no place for the product image, so
                            // the load is reported as no fill in the else branch.
                            if (mCustomView != null ) {
                                // Load success is reported only after the bitmap arrives, so a
                                // failed image download counts as no fill. The Target is kept in a
                                // field, as Picasso holds it only weakly.
                                Picasso.get().load(Uri.parse(coupangEntry.getImage())).into(imageTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        mCustomView.setImageBitmap(bitmap);
                                        // The module hears of success before the views are bound
                                        // and the container is attached.
                                        mCoupangNativeAdListener.onLoadAd();
                                        setAdElement(coupangEntry.getTitle(),coupangEntry.getPrice());
                                    }
                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        LogUtil.write_Log(CoupangAdapter.TAG,"acmeCoupangNativeAd main Image load failure");
                                        mCoupangNativeAdListener.onFailedAd();
                                    }
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                            }else {
                                LogUtil.write_Log(CoupangAdapter.TAG,"AcmeCoupang NativeAd Main Image Resource NotFound");
                                mCoupangNativeAdListener.onFailedAd();
                            }
                        }else {
                            LogUtil.write_Log(CoupangAdapter.TAG,"coupangAdData.length() 0 ");
                            mCoupangNativeAdListener.onFailedAd();
                        }
                    }
                },throwable->{
                    LogUtil.write_Log(CoupangAdapter.TAG,"Acme Coupang NativeAd Data Pasing Error : " + throwable.toString());
                    mCoupangNativeAdListener.onFailedAd();
                });
    }

    /**
     * Binds the loaded product into the views and attaches the container. It runs once per
     * delivered bitmap, so each successful load sends one impression request.
     */
    private void setAdElement(String title, int price){

        if(mTitleText != null) mTitleText.setText(title);
        // The price is appended raw to the suffix 원, with no digit grouping: 12900 shows as
        // "12900원".
        if(mAdCallToAction != null) { mAdCallToAction.setText(price+"원");}
        if(mIconImage != null) { mIconImage.setBackgroundResource(R.drawable.coupang_icon);}
        // A tap on the container opens the landing URL with ACTION_VIEW from the module's current
        // activity, then reports the click.
        mNativeAd.getNativeAdInnerContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.write_Log(CoupangAdapter.TAG,"adImage Button Event");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(coupangEntry.getLanding_url()));
                mNativeAd.getCurrentActivity().startActivity(intent);
                mCoupangNativeAdListener.onClickAd();
            }
        });

        // Android throws IllegalStateException when adding a view that already has a parent, so
        // the container is first detached from any earlier parent.
        final ViewGroup parent = (ViewGroup) mNativeAd.getNativeAdInnerContainer().getParent();
        if (parent != null) {
            parent.removeView(mNativeAd.getNativeAdInnerContainer());
        }

        // Puts the ad sign on the custom view's parent, using the size and position values as
        // given.
        AdSimbol adSimbol = new AdSimbol.Builder()
                .setContext(mNativeAd.getContext())
                .setParentView((ViewGroup) mCustomView.getParent())
                .setSize(12)
                .setPosition(7)
                .build();
        adSimbol.attachAdSign();

        // A second symbol on the same parent serves as the report button, with its own size and
        // margins.
        AdSimbol report = new AdSimbol.Builder()
                .setContext(mNativeAd.getContext())
                .setParentView((ViewGroup) mCustomView.getParent())
                .setSize(15)
                .setPosition(7)
                .setMargin(20, 2, 2, 2)
                .build();
        report.attachAdReport().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required when an activity is started from a plain Context rather
                // than an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The product1 value is the Base64, URI-encoded landing target computed during
                // load.
                intent.setData(Uri.parse("https://cdn.example/app-report/index.html?product1=" + coupangEntry.getProduct_url()));
                mNativeAd.getContext().startActivity(intent);
            }
        });

        // Added after all child views and listeners are set, so the container appears fully bound.
        mLayout.addView(mNativeAd.getNativeAdInnerContainer());

        // Android forbids network calls on the main thread, so the impression URL is requested on
        // a new thread and the response is ignored.
        Thread thread = new Thread(() -> {
            ConnectionUtil.getJSONDataFromUrl(coupangEntry.getImp_url());
        });
        thread.start();
    }

    private void setListener(){
        mCoupangNativeAdListener = new NativeAdCoupangListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log(CoupangAdapter.TAG,"onLoadAd");
                // Success is reported only through the bitmap callback.
                mNativeAd.loadSuccess();
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log(CoupangAdapter.TAG,"onFailedAd");
                // Every failure path, including a failed image download and request errors, ends
                // here as TYPE_NOFILL.
                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log(CoupangAdapter.TAG,"onClickAd");
                AdFrequency adFrequency = AdFrequency.getInstance(mNativeAd.getContext());
                // Minutes to milliseconds: adcode[3] of "3" gives 3 * 60 * 1000 = 180000.
                adFrequency.setAdBlockTime(Integer.parseInt(adcode[3]) * 60 * 1000);
                adFrequency.start();
                // The module is told of the click after the block timer has started.
                mNativeAd.onClicked(CoupangAdapter.TAG);
            }
        };
    }
}
