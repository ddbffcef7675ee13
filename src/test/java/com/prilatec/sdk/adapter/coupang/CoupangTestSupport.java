/*
 * Shared fixtures for the Coupang tests. server builds one JSON data set and starts a VendorServer
 * on it: the app key's site, zone "zone-c" holding a single Coupang network, and a product list
 * under "sub-1". startUp resets process-wide singletons and Picasso, then initializes the SDK and
 * blocks until its start-up callback answers. started and reportIcon inspect what the SDK
 * produced: the next activity it launched, and a report icon inside a view tree.
 */
package com.prilatec.sdk.adapter.coupang;

import static com.prilatec.sdk.CoreTestSupport.KEY;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.setStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;

import ad.helper.openbidding.AdFreeInformation;
import ad.helper.openbidding.BidmadCommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.defined.ADS;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

import static org.robolectric.Shadows.shadowOf;

/** Coupang tests' common ground: server data with a Coupang zone, start-up, Picasso, started screens. */
final class CoupangTestSupport {
    /** A Coupang ad code: subId in field 1, ad-free minutes in field 3. */
    static final String ADCODE = "0|sub-1|0|5";

    /** A product as the server's data file holds it. */
    static JSONObject product(int n) throws Exception {
        // Every field scales with n, so products stay distinct: n = 2 gives "Product 2", price
        // 2000, image p2.png, and a click URL whose url parameter points at shop p2.
        return new JSONObject().put("productName", "Product " + n).put("productPrice", 1000 * n)
                .put("productImage", "https://cdn.example/p" + n + ".png")
                .put("productUrl", "https://ad-api.example/click?n=" + n + "&url=https://shop.example/p" + n)
                .put("impressionUrl", "https://ad-api.example/imp?p=" + n);
    }

    /** Server data: the app key's site, zone "zone-c" with one Coupang network (320x100), subId "sub-1" with the products. */
    static VendorServer server(String adcode, int products) throws Exception {
        JSONArray list = new JSONArray();
        // Numbered from 1 to products inclusive; products = 0 leaves the list empty.
        for (int i = 1; i <= products; i++) list.put(product(i));
        // The adcode is whatever the caller passes, but the products always sit under "sub-1", so
        // only an adcode whose subId field is "sub-1" matches them.
        JSONObject network = new JSONObject().put("adtype", ADS.AD_COUPANG).put("adcode", adcode)
                .put("order", 1).put("adweight", 100).put("width", "320").put("height", "100").put("areaidx", "1").put("adv_price", "1.0");
        JSONObject data = new JSONObject()
                .put("sites", new JSONObject().put(KEY, new JSONObject().put("preload", false).put("testtool", false)))
                .put("zones", new JSONObject().put("zone-c", new JSONArray().put(network)))
                .put("coupang", new JSONObject().put("sub-1", list));
        return VendorServer.start(data.toString());
    }

    /** A fresh process (no ad-free window, a fresh Picasso), then the SDK started. */
    static void startUp(Activity activity) throws Exception {
        freshProcess();
        // Both singletons are cleared after freshProcess so the next access builds new ones,
        // carrying no count or ad-free window over from an earlier test.
        setStatic(AdFrequency.class, "instance", null);
        setStatic(AdFreeInformation.class, "adFreeInformation", null);
        freshPicasso();
        // A one-element array lets the callback lambda store its answer; null means the SDK has
        // not answered yet.
        Boolean[] result = {null};
        BidmadCommon.initializeSdk(activity, KEY, ok -> result[0] = ok);
        waitUntil(() -> result[0] != null);
        if (!result[0]) throw new AssertionError("start-up failed");
    }

    /** A Picasso of this test's application (its provider, which would make one, is not run here). */
    static void freshPicasso() throws Exception {
        // Picasso.setSingletonInstance refuses to replace an existing singleton, so the field is
        // nulled first.
        setStatic(Picasso.class, "singleton", null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
    }

    /** The screen the SDK asked to start, created, started and resumed as the system would. */
    static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the intent off the queue, so each call sees the next
        // launch, or null when there is none.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        // The SDK's own intent is passed so its extras reach the screen that setup takes through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A product link as the report page's query carries it. */
    static String b64(String text) {
        // NO_WRAP keeps the Base64 on one line and Uri.encode escapes its '+', '/' and '=': "ab"
        // becomes "YWI=" and then "YWI%3D".
        return Uri.encode(Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
    }

    /** The report icon under view, or null. */
    static ImageView reportIcon(View view) {
        // The icon is recognised by the resource its drawable was created from; a view without a
        // drawable is ruled out first.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && shadowOf(((ImageView) view)
                .getDrawable()).getCreatedFromResId() == com.prilatec.sdk.R.drawable.info_outline_black_24dp) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over children in order, so the first icon found wins; a subtree with
            // none yields null.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = reportIcon(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private CoupangTestSupport() {
    }
}
