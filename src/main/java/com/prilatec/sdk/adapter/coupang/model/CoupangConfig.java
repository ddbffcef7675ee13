/*
 * Builds an ad-request URL from an AdEntry and fetches its JSON on the IO scheduler, delivering
 * the result on the Android main thread; the string constants are the JSON keys the interstitial
 * activity reads for each product.
 */
package com.prilatec.sdk.adapter.coupang.model;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.CoupangAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class CoupangConfig {

    public static final String PRICE_INFO = "productPrice";
    public static final String TITLE_NAME = "productName";
    public static final String IMAGE_NAME = "productImage";
    public static final String LANDING_URL_NAME = "productUrl";
    public static final String IMP_URL = "impressionUrl";

    public static Observable<JSONObject> requestAd(AdEntry entry) {
        // fromCallable is lazy, so no request is made until the returned Observable is subscribed,
        // and any exception thrown inside reaches the subscriber as an error.
        return Observable.fromCallable(() -> {
            //adEntry의 adCode 변수를 '|'로 나누어 subId로 사용한다.
            String[] adCode = entry.getAdcode().split("\\|");
            String adid = entry.getAdid();
            if (Common.isDEBUG()) {
                // In debug builds an empty adid is replaced so the adid query parameter is never
                // blank.
                if (adid.isEmpty()) adid="empty";
            }
            // adCode[1] needs at least one '|' in the ad code, e.g. "abc|123" gives subId "123";
            // without it the array index fails and the Observable errors.
            String postUrl = String.format("https://ad-api.example/ad?adid=%s&subId=%s", adid, adCode[1]);
            LogUtil.write_Log(CoupangAdapter.TAG, "coupang url : "+postUrl);
            return ConnectionUtil.getJSONDataFromUrl(postUrl);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
