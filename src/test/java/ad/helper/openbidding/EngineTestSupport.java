/*
 * Shared helpers for the engine tests. freshProcess resets SDK statics through reflection so that
 * each test starts as a new process would. server builds the site and zone configuration JSON and
 * starts a VendorServer with it, and call reaches methods by name as the engines' bridges do.
 * waitUntil pumps the main looper until asynchronous work reports; openScreen and tapAndClose act
 * as the user on activities the SDK starts. unity and natives turn the recorded calls into strings
 * that the tests compare.
 */
package ad.helper.openbidding;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.BaseAdView;
import ad.helper.openbidding.adview.flutterwidget.FlutterBannerRefinedWidgetController;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.interstitial.BaseInterstitial;
import ad.helper.openbidding.reward.BaseReward;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.adapters.Adapter;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.engine.NativeEngine;
import stub.server.VendorServer;

/** The engine tests' common ground: a fresh process, the stand-in server, the engines' way of calling. */
final class EngineTestSupport {
    /**
     * The app key: the server's site entry is keyed by it, and the Flutter test expects it as the
     * auth check's sid.
     */
    static final String KEY = "e0e0e0e0-1234-4abc-8def-0123456789ab";
    /** AdMob's network id and Google's public demo units, which the Google stand-in fills. */
    static final String ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    static final String BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";
    static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARD_UNIT = "ca-app-pub-3940256099942544/5224354917";
    static final String NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Not instantiable; every member is static.
     */
    private EngineTestSupport() {
    }

    /** The SDK's process-wide state as a freshly started game has it, and the engines' records emptied. */
    static void freshProcess() throws Exception {
        // These statics would otherwise carry one test's state into the next, so each is put back
        // by hand: the init flag, the adapter and preload caches, the instance maps, the refined
        // widget controller's map and two singletons.
        setStatic(BaseAuthTask.class, "isInit", false);
        Adapter.adaptedMap.clear();
        AdPrecedency.preloadedReward.clear();
        AdPrecedency.preloadedInterstitial.clear();
        // Each base class holds its per-zone instances in a static field named mInstanceMap, which
        // is read through reflection and emptied.
        for (Class<?> base : new Class<?>[] {BaseAdView.class, BaseInterstitial.class, BaseReward.class}) {
            ((Map<?, ?>) getStatic(base, "mInstanceMap")).clear();
        }
        FlutterBannerRefinedWidgetController.AdViewMap.clear();
        // Nulling these singleton fields drops the instances made by earlier tests.
        setStatic(AdFreeInformation.class, "adFreeInformation", null);
        setStatic(AdFrequency.class, "instance", null);
        UnityPlayer.clearMessages();
        // The native engine is loaded, then its record of callbacks is emptied, so natives()
        // starts out empty.
        NativeEngine.load();
        NativeEngine.clear();
    }

    /** Starts the stand-in server with the app key's site and one AdMob entry for each zone/unit pair. */
    static VendorServer server(String... zoneUnits) throws Exception {
        // Arguments come in zone/unit pairs. server("c-inter", INTERSTITIAL_UNIT) gives one zone,
        // c-inter, with a single AdMob entry of weight 100 and order 1 whose areaidx is the zone
        // itself; an odd count runs past the array.
        StringBuilder zones = new StringBuilder();
        for (int i = 0; i < zoneUnits.length; i += 2) {
            // A comma goes before every entry except the first, so the zones join into one JSON
            // object; with no pairs the object stays empty.
            zones.append(i == 0 ? "" : ",").append('"').append(zoneUnits[i]).append("\":[{\"adtype\":\"").append(ADMOB)
                    .append("\",\"adcode\":\"").append(zoneUnits[i + 1]).append("\",\"adweight\":100,\"order\":1,")
                    .append("\"width\":\"320\",\"height\":\"50\",\"adv_price\":\"1.0\",\"areaidx\":\"").append(zoneUnits[i]).append("\"}]");
        }
        // The site is keyed by KEY, with preload, arpm and testtool all off.
        return VendorServer.start("{\"sites\":{\"" + KEY + "\":{\"preload\":false,\"arpm\":false,\"testtool\":false}},"
                + "\"zones\":{" + zones + "}}");
    }

    /** Calls a method by name, private or not, as JNI and Unity's AndroidJavaObject do. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target means a static call on that class; any other target is searched from its
        // own class.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Walks from the class up through its superclasses, so methods declared on a base class
        // are found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only; the first such method found is invoked,
                // and argument types are not compared beforehand.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // setAccessible lets non-public methods be called; anything the method throws
                    // arrives wrapped by invoke.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        // Reached only when no class in the chain declares a method with that name and arity.
        throw new NoSuchMethodException(name);
    }

    /** The calls without the auto-reload's load report, which must come after the show. */
    static List<String> withoutReload(List<String> calls, String show, String reload) {
        // Works on a copy, so the caller's list is left as it was.
        List<String> rest = new ArrayList<>(calls);
        // The last load report is taken as the reload's. With [init, load, show, load, close], the
        // reload at index 3 comes after the show at index 2 and is removed, leaving [init, load,
        // show, close]. When no load follows the show, the check below fails.
        int at = rest.lastIndexOf(reload);
        if (at < rest.indexOf(show)) {
            throw new AssertionError("no reload after the show: " + calls);
        }
        rest.remove(at);
        return rest;
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void waitUntil(BooleanSupplier condition) {
        // Each round advances the main looper's clock by 20 ms and also sleeps 20 ms of real time,
        // so that work off the main looper progresses as well; the limit is wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message lists every Unity message and native callback recorded so
                // far, which shows how far the flow got.
                throw new AssertionError("condition not reached in 10 s; Unity " + unity() + ", native " + natives());
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the event that met the condition left queued on the main
        // looper.
        shadowOf(getMainLooper()).idle();
    }

    /** The Unity messages so far, as "method(msg)", each sent to BidmadManager. */
    static List<String> unity() {
        List<String> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            // Messages to the default receiver drop the object prefix and read as method(msg);
            // messages to any other object read as object.method(msg).
            out.add(("BidmadManager".equals(m.obj) ? "" : m.obj + ".") + m.method + "(" + m.msg + ")");
        }
        return out;
    }

    /** The native callbacks so far, as "Class.method(arg,...)". */
    static List<String> natives() {
        // Arrays.asList gives a fixed-size list over the returned array, so callers only read it.
        return Arrays.asList(NativeEngine.calls());
    }

    /** The user taps the screen's button with that text or description; the screen closes. */
    static void tapAndClose(ActivityController<? extends Activity> screen, String button) {
        // The click comes first so its handler runs while the screen is still resumed; the
        // lifecycle is then taken to destroy, and the looper is idled so the close callbacks reach
        // the engines.
        find(screen.get().getWindow().getDecorView(), button).performClick();
        screen.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the screen the last startActivity asked for, as the system would. */
    static <T extends Activity> ActivityController<T> openScreen(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once; callers idle the looper first so the start has happened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent, or one for another activity class, fails at once instead of building
        // the wrong screen.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no " + type.getSimpleName() + " started: " + intent);
        }
        // setup runs create, start and resume with the SDK's own intent, so the screen gets the
        // intent's extras.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** This device's id as UMP and Google Mobile Ads name a test device (upper-case MD5 of ANDROID_ID). */
    static String testDeviceId() throws Exception {
        // String.valueOf turns a null ANDROID_ID into the text null, so the hash is still defined.
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"))) {
            // Two upper-case hex digits per digest byte: the 16 bytes of an MD5 digest give a
            // 32-character id.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static View find(View view, String label) {
        // Matches the content description or a TextView's text; String.valueOf makes a missing
        // description compare as the text null.
        if (label.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        // Depth-first with the parent before its children, so the first match in tree order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Activity activity() {
        // A plain Activity taken through create, start and resume, so it has a window and a
        // content view for banners and platform views.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField looks only in the given class, so the field must be declared there
        // rather than inherited; the receiver is null because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        // Same lookup as setStatic, but it reads the field instead of writing it.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
