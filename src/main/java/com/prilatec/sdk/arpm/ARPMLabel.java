/*
 * Parses the ad-server label payload into an ARPMEntry, keeps its label_service block, and decides
 * whether to show a draggable label over banner, interstitial and reward ads. labelInfoParsing
 * must run first, because it stores the label_service object that labelInBanner,
 * labelInInterstitial and labelInReward read. Each of those methods does nothing while that field
 * is null. The ad ID passed to isShowARPM comes from a static field that AdidTask fills
 * asynchronously, so it is null until that task has delivered a result. Banners get the label
 * added straight to their view, while interstitial and reward ads get it through an
 * activity-lifecycle callback that waits for the ad activity to be created.
 */
package com.prilatec.sdk.arpm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.arpm.model.Item;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.reward.RewardModule;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPMLabel {
    /**
     * Last non-empty label_service object seen by labelInfoParsing. An empty or missing block
     * leaves the previous value in place, and while it is null no label is ever shown.
     */
    private JSONObject mlabelService;

    public JSONObject getLabelService(){
        return mlabelService;
    }

    /**
     * Builds a fresh entry on every call and never returns null. On any parse error the message is
     * logged, and the entry comes back with only the fields set before the failure. The method is
     * synchronized because it writes the shared mlabelService field.
     */
    public synchronized ARPMEntry labelInfoParsing(JSONObject labelInfo){
        ARPMEntry entry = new ARPMEntry();
        LogUtil.write_Log("","Bidmad ADMIN : " + labelInfo.toString());
        try {
            Map<String, Item> itemList = new HashMap<>();

            // Each section defaults to an empty object, so a missing or null key simply skips its
            // block below through the length() > 0 checks.
            JSONObject ecpm_rev_info = new JSONObject();
            JSONObject cjson_change_info = new JSONObject();
            JSONObject cjson_area_info = new JSONObject();
            JSONObject labelService = new JSONObject();
            JSONObject ads = new JSONObject();
            JSONObject date = new JSONObject();

            List<String> adOrder = new ArrayList<>();
            List<String> adEcpm = new ArrayList<>();
            List<String> adFill = new ArrayList<>();
            List<String> adOrderInAds = new ArrayList<>();
            Map<String, String> adOrderInfo = new HashMap<>();

            if(!labelInfo.isNull("ecpm_rev_info"))
                ecpm_rev_info   = labelInfo.getJSONObject("ecpm_rev_info");
            if(!labelInfo.isNull("change_info"))
                cjson_change_info = labelInfo.getJSONObject("change_info");
            if(!labelInfo.isNull("area_info"))
                cjson_area_info   = labelInfo.getJSONObject("area_info");
            if(!labelInfo.isNull("label_service"))
                labelService = labelInfo.getJSONObject("label_service");
            if(!labelInfo.isNull("ads")){
                // ads may hold the string "noads" instead of an object. In that case it stays
                // empty, and no item map is set on the entry.
                if(!"noads".equals(labelInfo.get("ads")))
                    ads = labelInfo.getJSONObject("ads");
            }
            if(!labelInfo.isNull("date")) {
                JSONObject mDate = labelInfo.getJSONObject("date");
                if(!mDate.isNull("pd")){ entry.setPd(mDate.getString("pd")); }
                if(!mDate.isNull("nd")){ entry.setNd(mDate.getString("nd")); }
            }

            if(ecpm_rev_info.length() > 0) {
                // labelEcpm is the same ecpm text with every "7days eCPM" substring removed. For
                // example, "7days eCPM1.25" becomes "1.25".
                if(!ecpm_rev_info.isNull("ecpm")){ entry.setTotalEcpm(ecpm_rev_info.getString("ecpm")); entry.setLabelEcpm(ecpm_rev_info.getString("ecpm").replace("7days eCPM", "")); }
                if(!ecpm_rev_info.isNull("rev")){ entry.setTotalRev(ecpm_rev_info.getString("rev")); }
            }
            if(cjson_change_info.length() > 0) {
                if(!cjson_change_info.isNull("imp")){entry.setImp(cjson_change_info.getString("imp"));}
                if(!cjson_change_info.isNull("impValue")){entry.setImpValue(cjson_change_info.getString("impValue"));}
                if(!cjson_change_info.isNull("ecpm")){entry.setEcpm(cjson_change_info.getString("ecpm"));}
                if(!cjson_change_info.isNull("ecpmValue")){entry.setEcpmValue(cjson_change_info.getString("ecpmValue"));}
                if(!cjson_change_info.isNull("rev")){entry.setRev(cjson_change_info.getString("rev"));}
                if(!cjson_change_info.isNull("revValue")){entry.setRevValue(cjson_change_info.getString("revValue"));}
                if(!cjson_change_info.isNull("region")){entry.setRegion(cjson_change_info.getString("region"));}
            }
            if(cjson_area_info.length() > 0) {
                // Unlike the other sections, every area_info key is read with getString or
                // getJSONArray. A missing one therefore throws, and parsing ends in the outer
                // catch.
                entry.setAreaIdx(cjson_area_info.getString("area_idx"));
                entry.setAreaNm(cjson_area_info.getString("area_nm"));
                entry.setType(cjson_area_info.getString("type"));
                entry.setCiTier(cjson_area_info.getString("ci_tier"));
                entry.setCiSiteNm(cjson_area_info.getString("ci_site_nm"));
                entry.setSiteNm(cjson_area_info.getString("site_nm"));
                entry.setOpType(cjson_area_info.getString("op_type"));

                JSONArray adOrderData = cjson_area_info.getJSONArray("ad_order");
                for (int i=0; i < adOrderData.length(); i ++){
                    String order = adOrderData.getString(i);
                    adOrder.add(order);
                }
                entry.setAdOrder(adOrder);

                JSONArray adEcpmData = cjson_area_info.getJSONArray("ad_ecpm");
                for (int i=0; i < adEcpmData.length(); i ++){
                    String ecpm = adEcpmData.getString(i);
                    adEcpm.add(ecpm);
                }
                entry.setAdEcpm(adEcpm);
                JSONArray adFillData = cjson_area_info.getJSONArray("ad_fill");
                for (int i=0; i < adFillData.length(); i ++){
                    String fill = adFillData.getString(i);
                    adFill.add(fill);
                }
                entry.setAdFill(adFill);
                // Pairs ad_order, ad_ecpm and ad_fill by index into "ecpm/fill" strings keyed by
                // network. For example, order ["a","b"], ecpm ["1.2","0.8"] and fill ["90","50"]
                // give a→"1.2/90" and b→"0.8/50". ad_ecpm and ad_fill need at least as many
                // entries as ad_order, or get(i) throws into the outer catch.
                for(int i=0; i<adOrder.size(); i++){
                    String adNet = adOrder.get(i);
                    String adNetInfo = adEcpm.get(i) + "/" + adFill.get(i);
                    adOrderInfo.put(adNet,adNetInfo);
                }
            }

            if(ads.length() > 0 ) {
                // The first pass collects every adtype in key-iteration order, duplicates
                // included.
                Iterator<String> keys = ads.keys();
                while (keys.hasNext()) {
                    JSONObject mJsonObject = ads.getJSONObject(keys.next());
                    String mAdorder = mJsonObject.getString("adtype");
                    adOrderInAds.add(mAdorder);
                }
                entry.setAdOrderInAds(adOrderInAds);

                // The second pass walks the keys again and builds one Item per ad, numbering
                // areaNo from 1 in the same order. Items are keyed by adtype, so a repeated adtype
                // replaces the earlier Item while still using up an areaNo number.
                Iterator<String> adsKeys = ads.keys();
                int mIdx = 1;
                while (adsKeys.hasNext()) {
                    JSONObject mJsonObject = ads.getJSONObject(adsKeys.next());
                    String mAdorder = mJsonObject.getString("adtype");

                    Item item = new Item();
                    item.setAreaNo(String.valueOf(mIdx));
                    item.setNetIdx(mAdorder);
                    item.setNetNm(ADS.getNetworkName(mAdorder));
                    item.setAdvIdx(mJsonObject.getString("advidx"));
                    item.setWeight(mJsonObject.getString("adweight"));
                    item.setAdState("1");
                    // A network absent from ad_order gets no ecpm or fill. Otherwise the
                    // "ecpm/fill" string built above is split back apart, so "1.2/90" yields ecpm
                    // "1.2" and fill "90".
                    String netEcpmFill = adOrderInfo.get(mAdorder);

                    if (netEcpmFill != null) {
                        String ecpmFillInfo[] = netEcpmFill.split("/");
                        item.setEcpm(ecpmFillInfo[0]);
                        item.setFill(ecpmFillInfo[1]);
                    }
                    itemList.put(mAdorder, item);
                    mIdx++;
                }
                entry.setItemMap(itemList);
            }

            if(labelService.length() > 0) {
                this.mlabelService = labelService;
            }
        }catch (Exception e){
            LogUtil.write_Log("","Bidmad labelInfoParsing : " + e.getMessage());
        }
        return entry;
    }

    /**
     * Label 표시 유무 확인
     * @throws JSONException
     */
    public static boolean isShowARPM(JSONObject labelService, String adId, ARPMEntry entry) throws JSONException {
        // Returns true only when isL is exactly the string "t". On that path it also records on
        // the entry whether isA is "t" (setAdmin) and stores the ad ID. When isL is "t", isA must
        // be present, because get throws JSONException for a missing key; a non-string value fails
        // the cast instead.
        if (!labelService.isNull("isL")) {
            String mIsL = (String) labelService.get("isL");
            if (mIsL !=null && mIsL.equals("t")) {
                String mIsA = (String) labelService.get("isA");
                entry.setAdmin((mIsA !=null && mIsA.equals("t")));
                entry.setAdId(adId);
                return true;
            }
        }
        return false;
    }

    //배너 라벨
    public void labelInBanner(final ARPMEntry entry, final AdViewModule adview, final String netIdx) {
        try {
            // Nothing is shown until labelInfoParsing has stored a label_service block.
            if (mlabelService == null)
                return;
            final Context context = adview.getContext();
            // Stamps the entry with the serving network's index and name before it is handed to
            // ARPMActivity on click.
            entry.setCurrNetIdx(netIdx);
            entry.setCurrNetNm(ADS.getNetworkName(netIdx));
            String adid = getAdId();
            LogUtil.write_Log("", "Bidmad mlabelService " + mlabelService.toString());
            boolean isShow = isShowARPM(mlabelService, adid, entry);
            LogUtil.write_Log("", "Bidmad Result " + isShow);
            if (isShow) {
                // The label goes directly onto the banner view. ARPMLabelWidget.add ignores a
                // second call on the same view, so repeated loads do not stack labels.
                ARPMLabelWidget.add(adview.getContext(), adview, new ARPMLabelWidget.OnWidgetListener() {
                    @Override
                    public void OnClickWidget() {
                        ARPMActivity.open(context, adview.getCurrentActivity(), entry);
                    }
                });
            }
        }catch (Exception e){
            LogUtil.write_Log("","Bidmad labelInBanner : " + e.getMessage());
        }
    }

    //인터스티셜 라벨
    public void labelInInterstitial(final ARPMEntry entry,final InterstitialModule interstitial, final String netIdx) {
        try {
            final Context context = interstitial.getContext();
            entry.setCurrNetIdx(netIdx);
            entry.setCurrNetNm(ADS.getNetworkName(netIdx));
            String adid = getAdId();

            Application application = interstitial.getCurrentActivity().getApplication();

            if(mlabelService == null)
                return;

            if(isShowARPM(mlabelService , adid , entry)) {
                // The interstitial activity does not exist yet, so a lifecycle callback waits for
                // it to be created. The label is attached to that activity's decor view only when
                // its class name matches one of the listed ad activity classes.
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        try {
                            String mClassName = activity.getComponentName().getClassName();

                            LogUtil.write_Log("", "[인터스티셜] 현재 보고있는 Activity 이름 : " + mClassName);

                            if (mClassName.equals(ADS.CLASS.GOOGLE.getName())
                                    || mClassName.equals(ADS.CLASS.ADOP.getName())
                                    || mClassName.equals(ADS.CLASS.ADPIE_I.getName())) {
                                ViewGroup mView = (ViewGroup) activity.getWindow().getDecorView();
                                ARPMLabelWidget.add(interstitial.getContext(), mView, new ARPMLabelWidget.OnWidgetListener() {
                                    @Override
                                    public void OnClickWidget() {
                                        ARPMActivity.open(context, interstitial.getCurrentActivity(), entry);
                                    }
                                });
                            }
                        }catch (Exception e){
                            LogUtil.write_Log("","Bidmad labelInInterstitial onActivityStarted : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onActivityStarted(final Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // The callback removes itself when any activity is destroyed, not only the
                        // ad activity. It therefore covers at most the activities created before
                        // the first destruction in the app.
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                });
            }
        }catch (Exception e){
            LogUtil.write_Log("","Bidmad labelInInterstitial : " + e.getMessage());
        }
    }

    //Reward 라벨
    public void labelInReward(final ARPMEntry entry,final RewardModule reward, final String netIdx) {
        try {
            if(mlabelService == null)
                return;
            final Context context = reward.getContext();
            entry.setCurrNetIdx(netIdx);
            entry.setCurrNetNm(ADS.getNetworkName(netIdx));
            Boolean isCloseAppear = false;
            Boolean isSkipAppear = false;
            String adid = getAdId();
            Application application = reward.getCurrentActivity().getApplication();

            if(isShowARPM(mlabelService , adid , entry)) {
                final ViewGroup mView = (ViewGroup) reward.getCurrentActivity().getWindow().getDecorView();
                // Uses the same lifecycle approach as the interstitial, with a longer list of
                // matching reward activity class names.
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        try {
                            String mClassName = activity.getComponentName().getClassName();
                            LogUtil.write_Log("", "[리워드] 현재 보고있는 Activity 이름 : " + mClassName);
                            if (mClassName.equals(ADS.CLASS.GOOGLE.getName())
                                    || mClassName.equals(ADS.CLASS.ADOPREWARD.getName())
                                    || mClassName.equals(ADS.CLASS.ADPIE_R.getName())
                                    || mClassName.equals(ADS.CLASS.UNITY.getName())
                                    || mClassName.equals(ADS.CLASS.APPLOVIN.getName())) {
                                ViewGroup mView = (ViewGroup) activity.getWindow().getDecorView();
                                ARPMLabelWidget.add(reward.getContext(), mView, new ARPMLabelWidget.OnWidgetListener() {
                                    @Override
                                    public void OnClickWidget() {
                                        ARPMActivity.open(context, reward.getCurrentActivity(), entry);
                                    }
                                });
                            }
                        }catch (Exception e){

                            LogUtil.write_Log("","Bidmad labelInReward onActivityStarted : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onActivityStarted(final Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // Unregisters on the first destroyed activity of any kind, as in the
                        // interstitial case.
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad labelInReward : " + e.getMessage());
        }
    }

    /**
     * Process-wide ad ID shared by all label calls. AdidTask writes it on the main thread, and it
     * stays null until the first result arrives.
     */
    private static String mAdId;

    public static void setAdId(String mId) {
        mAdId = mId;
    }

    public static String getAdId() {
        return mAdId;
    }

    /**
     * Loads the ad ID off the main thread and publishes it through setAdId. layout must be a
     * RelativeLayout, because its context is taken through that cast.
     */
    public static class AdidTask{
        final Object layout;
        Disposable backgroundTask;
        public AdidTask(Object layout) {
            this.layout = layout;
        }

        public void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                // Failures are logged and this default is returned, so the subscriber still runs
                // and overwrites mAdId.
                String adid = "";
                try {
                    adid = Common.getADID((((RelativeLayout)layout).getContext()));
                }catch (Exception e){
                    LogUtil.write_Log("","ARPMLabel Adid Check Fail : " + e.getMessage());
                }
                return adid;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result->{
                        ARPMLabel.setAdId(result);
                        // Ends the subscription once the single result has been stored.
                        backgroundTask.dispose();
                    },error->{
                        LogUtil.write_Log("","ARPMLabel subscribe onError : " + error.toString());
                    });
        }
    }

    /**
     * Converts dp to pixels using the display density. For example, 10 dp on a density-2.0 screen
     * gives 20 px.
     */
    public static float dp2pixel(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
