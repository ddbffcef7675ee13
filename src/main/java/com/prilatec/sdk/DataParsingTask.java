/*
 * Fetches an ad list from the server on an IO thread, parses the "ads" object into one AdEntry per
 * response item, and reports the result on the main thread. start() refreshes the ad id and UUID
 * on the request entry, builds the URL, parses and filters the items, then sorts them and passes
 * them through AdEntry.processNewAdList. Any failure while fetching or parsing sets mDataReset,
 * which empties the list and makes the subscriber call fail() instead of complete(). Each call to
 * start delivers exactly one callback when a callback is set.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.defined.ADS;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * ads/json 파싱하는 클래스
 */
public class DataParsingTask {

    /**
     * Keys read from each item under "ads"; a missing key leaves that field at "" or 0.
     */
    private final String ADCODE = "adcode";
    private final String PUBID = "pubid";
    private final String PASSBACK = "passback";
    private final String ADTYPE = "adtype";
    private final String ADVIDX = "advidx";
    private final String AREAIDX = "areaidx";
    private final String ADWEIGHT = "adweight";
    private final String ORDER = "order";
    private final String WIDTH = "width";
    private final String HEIGHT = "height";
    private final String PRICE = "adv_price";

    /**
     * Set by the catch block on any fetch or parse failure; it is read both inside the callable,
     * to drop partial results, and on the main thread, to choose fail over complete.
     */
    private boolean mDataReset = false;

    private String mZoneid = "";
    /**
     * The areaidx of the item whose order is 1; if several items have order 1, the last one parsed
     * wins, and if none does it keeps its previous value ("" at first).
     */
    private String mRealzoneid = "";
    private String mAdType;
    private String mAdid = "";
    private String mCuid = "";
    private String mObhversion = "";

    private AdEntry mAdEntry;

    private Context mContext;

    private DataParsingTaskCallback mCallback;

    private Disposable mBackgroundTask;

    /**
     * Raw server response, kept in a field after each fetch.
     */
    private JSONObject mJsonObj;

    /**
     * Zone id and obh version are read from adEntry here, so every parsed item gets the values
     * present at construction time.
     */
    public DataParsingTask(String adType, AdEntry adEntry, Context context, DataParsingTaskCallback callback) {
        this.mAdType = adType;
        this.mContext = context;
        this.mCallback = callback;
        this.mAdEntry = adEntry;
        this.mZoneid = adEntry.getZoneid();
        this.mObhversion = adEntry.getObhversion();
    }

    public void start(){

        // The callable catches its own exceptions, so a fetch or parse failure arrives as a normal
        // result with mDataReset set, not as onError.
        mBackgroundTask = Observable.fromCallable(() -> {

            List<AdEntry> adList = new ArrayList<AdEntry>();;

            try {

                // Ad id and UUID are set before makeUrl so the request carries them; they are also
                // copied into every parsed item.
                mAdEntry.setAdid(Common.getADID(mContext));
                mAdEntry.setUuid(Common.getUUID(mContext));

                String url = ConnectionUtil.makeUrl(mAdEntry, mAdEntry.getCountry());
                mJsonObj = ConnectionUtil.getJSONFromUrl(url);

                // No response reports error 200 and throws, which sends control to the catch
                // below.
                if (mJsonObj == null) {
                    new BMAdError(200).printMsg();
                    throw new Exception("jsonObj null");
                }

                // Ads json string parsing
                JSONObject obj = mJsonObj.getJSONObject("ads");
                // One session id per start call, shared by every item from this response.
                String ssid =  UUID.randomUUID().toString();
                Iterator<String> iter = obj.keys();
                while(iter.hasNext()) {
                    String key = iter.next();
                    JSONObject nextobj = obj.getJSONObject(key);

                    //order parameter 1 -> mrealzoneid setting
                    if (nextobj.has(AREAIDX) && nextobj.has(ORDER)&& nextobj.getInt(ORDER) ==1 ){
                        mRealzoneid = nextobj.getString(AREAIDX);
                    }

                    // getString and getInt throw JSONException when a value cannot be converted,
                    // which aborts the whole parse and fails the task.
                    String adcode = "";
                    if (nextobj.has(ADCODE)) adcode = nextobj.getString(ADCODE);

                    String pubid = "";
                    if (nextobj.has(PUBID)) pubid = nextobj.getString(PUBID);

                    String passback = "";
                    if (nextobj.has(PASSBACK)) passback = nextobj.getString(PASSBACK);

                    String adtype = "";
                    if (nextobj.has(ADTYPE)) adtype = nextobj.getString(ADTYPE);

                    String advidx = "";
                    if (nextobj.has(ADVIDX)) advidx = nextobj.getString(ADVIDX);

                    String areaidx = "";
                    if (nextobj.has(AREAIDX)) areaidx = nextobj.getString(AREAIDX);

                    int weight = 0;
                    if (nextobj.has(ADWEIGHT)) weight = nextobj.getInt(ADWEIGHT);

                    int order = 0;
                    if (nextobj.has(ORDER)) order = nextobj.getInt(ORDER);

                    String width = "";
                    if (nextobj.has(WIDTH)) width = nextobj.getString(WIDTH);

                    String height = "";
                    if (nextobj.has(HEIGHT)) height = nextobj.getString(HEIGHT);

                    String price = "";
                    if (nextobj.has(PRICE)) price = nextobj.getString(PRICE);

                    AdEntry item = new AdEntry("");
                    item.setAdid(mAdEntry.getAdid());
                    item.setUuid(mAdEntry.getUuid());
                    item.setZoneid(mZoneid);
                    item.setSsid(ssid);
                    item.setWidth(width);
                    item.setHeight(height);
                    // Size label joined from the raw strings, e.g. width "320" and height "50"
                    // give "320x50"; with both missing it is just "x".
                    item.setbSize(width + "x" + height);
                    item.setAdcode(adcode);
                    item.setPubid(pubid);
                    item.setAdtype(adtype);
                    item.setAdvidx(advidx);
                    item.setAreaidx(areaidx);
                    item.setPassback(passback);
                    item.setWeight(weight);
                    item.setOrder(order);
                    item.setPrice(price);
                    item.setRealzoneid(mRealzoneid);
                    item.setObhversion(mObhversion);

                    // Items are kept only when their adtype is a key in Adapter.adaptedMap, i.e. a
                    // network adapter registered under that key (AdfitAdapter uses its TAG).
                    if(Adapter.adaptedMap.containsKey(adtype)) {
                        LogUtil.write_Log("", "adList add network name : " + ADS.getNetworkName(adtype));
                        adList.add(item);
                    }

                }
                // Every entry takes the order-1 entry's areaidx, wherever that entry came in the response.
                for (AdEntry item : adList) item.setRealzoneid(mRealzoneid);

                // An empty list (no items, or none matched a registered adapter) reports error 110
                // and is treated as a failure.
                if (adList.isEmpty()) {
                    LogUtil.write_Log("", "adList null");
                    new BMAdError(110).printMsg();
                    throw new Exception("Ad Data size 0");
                }

            } catch (Exception e) {
                mDataReset = true;
                e.printStackTrace();
            }

            // Clears any items added before the exception, so a failed parse never returns a
            // partial list.
            if(mDataReset) adList.clear();

            // sort entries with CompareFPDesc
            if(!adList.isEmpty()) {
                // The list returned by processNewAdList replaces the sorted one; both calls sit
                // outside the try, so an exception here reaches the onError handler.
                Collections.sort(adList, new AdEntry.CompareFPDesc());
                adList = AdEntry.processNewAdList(adList);
                LogUtil.write_Log("", "processNewAdList : " + adList.size());
            }
            return adList;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            // Runs on the main thread; after a successful pass mDataReset is false and complete
            // gets the processed list.
            if(mDataReset) cancel();
            else if(mCallback != null) mCallback.complete(result);
            mBackgroundTask.dispose();
        }, error ->{
            // Reached for errors thrown outside the callable's try block; reported through fail
            // like a parse failure.
            LogUtil.write_Log("", "Subscribe onError : " + error.toString());
            cancel();
        });
    }

    /**
     * Forwards to the callback's fail when one is set; it is the single failure path for both the
     * reset flag and onError.
     */
    protected void cancel(){
        if(mCallback != null) mCallback.fail();
    }

    /**
     * Both methods are called on the Android main thread.
     */
    public interface DataParsingTaskCallback {
        void complete(List<AdEntry> adList);
        void fail();
    }
}
