/*
 * Fetches a site's ad priority list and splits it into reward and interstitial lists, each sorted
 * by ascending order. execute wraps getSiteList in an Observable. Any failure inside getSiteList
 * produces an empty map rather than an error, so callers see missing keys instead.
 */
package ad.helper.openbidding.initialize.preload;

import android.annotation.SuppressLint;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteApiTask {

    public SiteApiTask() {}

    /**
     * Returns an Observable of the ad-type map; the request runs on io and results arrive on the
     * main thread.
     */
    public Observable<Map<String, ArrayList<SiteData>>> execute(String _sid) {
        return Observable.fromCallable(() -> getSiteList(_sid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("CheckResult")
    private Map<String, ArrayList<SiteData>> getSiteList(String _sid) {
        String domain = "https://ads.example";
        String url = "/api/bidmadPriorityInfo.php?sid=%s";
        ArrayList<SiteData> rewardData = new ArrayList<>();
        ArrayList<SiteData> interstitialData = new ArrayList<>();
        Map<String, ArrayList<SiteData>> returnMap = new HashMap<>();
        try {
            JSONObject RESULT = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(domain+url, _sid));

            if (RESULT == null) throw new Exception("SiteTask SERVER ERROR");
            if (!RESULT.getString("status").equals("200")) throw new Exception("NetworkCode Not 200");

            JSONObject INFORESULT = RESULT.getJSONObject("result");
            if(!INFORESULT.getString("priority_yn").equals("Y")) {
                new BMAdError(101).printMsg();
                throw new Exception("Empty Site Not Allowed");
            }
            JSONArray INFORESULT_SITE_ARR = INFORESULT.getJSONArray("priority_info");
            if(INFORESULT_SITE_ARR.length() <= 0) throw new Exception("Empty Site List");
            for(int i = 0; i < INFORESULT_SITE_ARR.length(); i++) {
                SiteData siteData = new SiteData();
                JSONObject jsondata = INFORESULT_SITE_ARR.getJSONObject(i);
                Iterator<?> keys = jsondata.keys();
                while (keys.hasNext()) {
                    String dataKey = (String) keys.next();
                    // With several non-adtype keys, the last one read wins; a non-numeric order
                    // throws and drops the whole result.
                    String dataValue = jsondata.getString(dataKey);
                    if(dataKey.equals("adtype")) {
                        siteData.setAdtype(dataValue);
                    } else {
                        siteData.setOrder(Integer.parseInt(dataValue));
                        siteData.setSiteid(dataKey);
                    }
                }
                // An order of 0 is only taken while the list is still empty
                if(siteData.getAdtype().equals(ADS.ADTYPE.TYPE_REWARD.getName())) {
                    if(siteData.getOrder() != 0 || rewardData.size() < 1) {
                        rewardData.add(siteData);
                    }
                }
                if(siteData.getAdtype().equals(ADS.ADTYPE.TYPE_INTERSTITIAL.getName())) {
                    if(siteData.getOrder() != 0 || interstitialData.size() < 1) {
                        interstitialData.add(siteData);
                    }
                }
            }

            // Lower orders sort first, so a kept order-0 entry leads its list.
            if(rewardData.size()>0) Collections.sort(rewardData);
            if(interstitialData.size()>0) Collections.sort(interstitialData);

            // Both keys are put only on full success; on any exception the map stays empty.
            returnMap.put("reward", rewardData);
            returnMap.put("interstitial", interstitialData);

        } catch (Exception e) {e.printStackTrace();}
        return returnMap;
    }

}
