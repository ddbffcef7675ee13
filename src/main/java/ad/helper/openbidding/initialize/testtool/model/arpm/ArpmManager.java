/*
 * Fetches ad zone data over the network and turns the JSON replies into the model objects the test
 * tool displays. Each task wraps a blocking ConnectionManager.getJSONFromUrl call in
 * Observable.fromCallable. It runs on the io scheduler and delivers its result on the Android main
 * thread, and nothing is fetched until something subscribes. arpmAreaTask groups a site's zones by
 * ad type into rows for ArpmAreaAdapter, and arpmZoneTask builds one ArpmInventoryData for a
 * single zone. Neither task emits an error: each catches its exceptions and emits whatever it had
 * built.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.testtool.ConnectionManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArpmManager {


    /**
     * Emits one list. mainList is filled only after every zone has been grouped, so an exception
     * before that point makes the task emit an empty list.
     */
    public Observable<ArrayList<ArpmAreaItemData>> arpmAreaTask(String _sid) {
        return Observable.fromCallable(() -> {

            // Groups the zones by ad type
            Map<String, ArpmAreaItemData> dataMap = new HashMap<>();

            ArrayList<ArpmAreaItemData> mainList = new ArrayList<>();
            try {
                String areaUrl = ConnectionManager.arpmRequestUrl("https://arpm.example/api/arpmArea.php?sid=%s", _sid);

                JSONObject object = ConnectionManager.getJSONFromUrl(areaUrl);
                // A null reply skips parsing and yields an empty list.
                if (object != null) {
                    String status = object.getString("status");
                    if (status == null) {
                        throw new Exception("server status error : " + status);
                    }

                    JSONObject result = object.getJSONObject("result");
                    if (result == null) {
                        throw new Exception("result value none");
                    }

                    JSONArray zones = result.getJSONArray("zones");
                    for (int i = 0; i < zones.length(); i++) {

                        JSONObject jobj = zones.getJSONObject(i);
                        String areaIdx = jobj.getString("area_idx");
                        String areaName = jobj.getString("area_name");
                        String adType = jobj.getString("adtype");
                        String width = jobj.getString("width");
                        String height = jobj.getString("height");

                        ArpmData model = new ArpmData();
                        model.setSid(_sid);
                        model.setAreaidx(areaIdx);
                        model.setAreaname(areaName);
                        model.setAdtype(adType);
                        model.setWidth(width);
                        model.setHeight(height);

                        ArpmZoneItemData zoneItemData = new ArpmZoneItemData();
                        zoneItemData.setAreaname(areaName);
                        // The area index doubles as the zone id, which the adapter displays and
                        // the click listener receives.
                        zoneItemData.setZoneid(areaIdx); // idx

                        ArpmAreaItemData areaItemData = null;
                        // The first zone of an ad type creates its group, and later zones of that
                        // type append to the same ArrayList. For example, zones typed banner,
                        // native, banner give two groups, and banner holds two zones in reply
                        // order.
                        if (dataMap.get(adType) != null) {
                            areaItemData = dataMap.get(adType);
                            ArrayList<ArpmZoneItemData> list = (ArrayList<ArpmZoneItemData>) areaItemData.getZoneitemlist();
                            list.add(zoneItemData);
                        } else {
                            areaItemData = new ArpmAreaItemData();
                            areaItemData.setAdtype(adType);

                            ArrayList<ArpmZoneItemData> list = new ArrayList<>();
                            list.add(zoneItemData);

                            areaItemData.setZoneitemlist(list);
                        }
                        // For an existing group this puts back the same object, so nothing is
                        // lost.
                        dataMap.put(adType, areaItemData);

                    }

                    // Group order follows HashMap iteration, not the order in which ad types first
                    // appear in the reply.
                    Iterator<String> iter = dataMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        mainList.add(dataMap.get(key));
                    }
                }

            } catch (Exception e) {
            }

            return mainList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits one ArpmInventoryData and never an error. If the reply is null or a required section
     * fails, parsing stops, the failure is only logged, and the fields not yet set keep their
     * defaults.
     */
    public Observable<ArpmInventoryData> arpmZoneTask(String _name, String _aidx) {
        return Observable.fromCallable(() -> {

            String cisitenm = "";

            ArpmInventoryData inventoryData = new ArpmInventoryData();

            try {
                String zoneInfoUrl = ConnectionManager.arpmZoneUrl("https://arpm.example/api/arpmInfo.php?aidx=%s", _aidx);
                JSONObject object = ConnectionManager.getJSONFromUrl(zoneInfoUrl);

                if (object != null) {
                    String status = object.getString("status");
                    if (status == null) {
                        throw new Exception("server status error : " + status);
                    }

                    // ecpm_rev_info is optional: org.json throws for a missing key, that exception
                    // is dropped here, and the placeholder labels below are used.
                    JSONObject ecpmRevInfo = null;
                    try {
                        ecpmRevInfo = object.getJSONObject("ecpm_rev_info");
                    } catch (Exception e) {
                    }
                    // Placeholder labels kept when ecpm_rev_info is absent.
                    String total_ecpm = "7days eCPM ₩-";
                    String total_rev = "Feb. Rev. ₩-";

                    if (ecpmRevInfo != null) {
                        total_ecpm = ecpmRevInfo.getString("ecpm");
                        total_rev = ecpmRevInfo.getString("rev");
                    }
                    JSONObject changeInfo = null;
                    int imp = 0;
                    int impvalue = 0;
                    int ecpm = 0;
                    int ecpmvalue = 0;
                    int rev = 0;
                    int revvalue = 0;
                    String region = "";

                    // change_info is optional in the same way, and its figures default to 0 and an
                    // empty region.
                    try {
                        changeInfo = object.getJSONObject("change_info");
                    } catch (Exception e) {
                    }
                    if (changeInfo != null) {
                        // Values read before a parsing failure are kept, the rest stay at their defaults
                        try {
                            imp = changeInfo.getInt("imp");
                            impvalue = changeInfo.getInt("impValue");
                            ecpm = changeInfo.getInt("ecpm");
                            ecpmvalue = changeInfo.getInt("ecpmValue");
                            rev = changeInfo.getInt("rev");
                            revvalue = changeInfo.getInt("revValue");
                            region = changeInfo.getString("region");
                        } catch (Exception e) {
                            OBHLog.write("", "ARPM Parsing JSONException : " + e.getMessage());
                        }
                    }


                    // Unlike the sections above, a missing area_info throws out to the outer
                    // catch. That skips every setter below, including name and zone id.
                    JSONObject areaInfo = object.getJSONObject("area_info");
                    String areaidx = "";
                    String areanm = "";
                    String cfssite = "";
                    String type = "";
                    String citier = "";
                    String sitenm = "";
                    String optype = "";

                    JSONArray adorder = null;
                    JSONArray adecpm = null;
                    JSONArray adfill = null;
                    if (areaInfo != null) {
                        areaidx = areaInfo.getString("area_idx");
                        areanm = areaInfo.getString("area_nm");
                        cfssite = areaInfo.getString("cfs_site");
                        type = areaInfo.getString("type");
                        citier = areaInfo.getString("ci_tier");
                        cisitenm = areaInfo.getString("ci_site_nm");
                        sitenm = areaInfo.getString("site_nm");
                        optype = areaInfo.getString("op_type");
                        adorder = areaInfo.getJSONArray("ad_order");
                        adecpm = areaInfo.getJSONArray("ad_ecpm");
                        adfill = areaInfo.getJSONArray("ad_fill");
                    }

                    // Name and zone id come from the arguments, not the reply, so they match what
                    // the caller asked for.
                    inventoryData.setName(_name); // name
                    inventoryData.setZoneid(_aidx); // idx

                    inventoryData.setTotal_ecpm(total_ecpm);
                    inventoryData.setTotal_rev(total_rev);

                    inventoryData.setImp(imp);
                    inventoryData.setImpvalue(impvalue);
                    inventoryData.setEcpm(ecpm);
                    inventoryData.setEcpmvalue(ecpmvalue);
                    inventoryData.setRev(rev);
                    inventoryData.setRevvalue(revvalue);
                    inventoryData.setRegion(region);

                    inventoryData.setAreaidx(areaidx);
                    inventoryData.setAreanm(areanm);
                    inventoryData.setCfssite(cfssite);
                    inventoryData.setType(type);
                    inventoryData.setCitier(citier);
                    inventoryData.setCisitenm(cisitenm);
                    inventoryData.setSitenm(sitenm);
                    inventoryData.setOptype(optype);

                    // The raw JSON array elements are stored as they are
                    ArrayList adOrderList = new ArrayList<>();
                    // An empty array yields an empty list, not null.
                    if (adorder != null && adorder.length() > 0) {
                        for (int i = 0; i < adorder.length(); i++) {
                            adOrderList.add(adorder.get(i));
                        }
                    }
                    inventoryData.setAdorder(adOrderList);

                    ArrayList adEcpmList = new ArrayList<>();
                    if (adecpm != null && adecpm.length() > 0) {
                        for (int i = 0; i < adecpm.length(); i++) {
                            adEcpmList.add(adecpm.get(i));
                        }
                    }
                    inventoryData.setAdecpm(adEcpmList);

                    ArrayList adFillList = new ArrayList<>();
                    if (adfill != null && adfill.length() > 0) {
                        for (int i = 0; i < adfill.length(); i++) {
                            adFillList.add(adfill.get(i));
                        }
                    }
                    inventoryData.setAdfill(adFillList);

                    // The date section is required too: if it is missing, getJSONObject throws and
                    // sd and ed stay null.
                    JSONObject date = object.getJSONObject("date");
                    String sd = "";
                    String ed = "";
                    if (date != null) {
                        sd = date.getString("sd");
                        ed = date.getString("ed");
                    }
                    inventoryData.setSd(sd);
                    inventoryData.setEd(ed);
                } else {
                    // Routes a null reply to the logging path below, so no fields are set.
                    throw new Exception("ArpmZoneTask null");
                }
            } catch (Exception e) {
                // Only logs the failure; the partly filled object is still emitted.
                OBHLog.write("", "ARPM DataInfo parsing Error : " + e.getMessage());
            }

            return inventoryData;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
