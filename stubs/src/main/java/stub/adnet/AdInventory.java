/* Stand-in for the ad servers of IronSource (LevelPlay), Unity Ads and Vungle, used by their SDK stand-ins
   (com.ironsource.**, com.unity3d.ads.**, com.unity3d.services.**, com.vungle.warren.**).
   The caller (e.g. a test) writes what each network knows: its apps (IronSource app key, Unity game id,
   Vungle app id), their placements and the creatives each placement has to serve:
       AdInventory.put(AdInventory.VUNGLE, "app id", "placement id", "creative 1", ...);   // no creative: no fill
       AdInventory.clear();
   Every request is answered from that data, on the main thread (answerMillis later: 0, at once, unless a test
   holds its answers back to keep a load pending; clear() puts it back to 0):
   - an empty or unknown app: INVALID_APP (the SDK's initialisation fails);
   - an empty or unknown placement of a known app: INVALID_PLACEMENT;
   - a placement with no creatives: NO_FILL;
   - else FILL with the placement's next creative (they are served in turn). */
package stub.adnet;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdInventory {
    public static final String IRONSOURCE = "ironsource";
    public static final String UNITYADS = "unityads";
    public static final String VUNGLE = "vungle";

    public enum Answer { FILL, NO_FILL, INVALID_PLACEMENT, INVALID_APP }

    public interface Reply {
        /** creative is the served creative for FILL, else null. */
        void answer(Answer answer, String creative);
    }

    private static final class Placement {
        final List<String> creatives = new ArrayList<>();
        int next;
    }

    private static final Map<String, Map<String, Placement>> APPS = new HashMap<>();
    /** How long (main-looper time) each answer takes. */
    public static volatile long answerMillis;

    private AdInventory() {
    }

    /** Adds a placement (with its creatives, none for a placement without fill) to an app of a network. */
    public static synchronized void put(String network, String appId, String placementId, String... creatives) {
        Map<String, Placement> placements = APPS.get(network + "/" + appId);
        if (placements == null) {
            placements = new LinkedHashMap<>();
            APPS.put(network + "/" + appId, placements);
        }
        Placement placement = new Placement();
        for (String creative : creatives) {
            placement.creatives.add(creative);
        }
        placements.put(placementId, placement);
    }

    public static synchronized void clear() {
        APPS.clear();
        answerMillis = 0;
    }

    /** Whether the network knows this app (what its SDK's initialisation asks). */
    public static synchronized boolean knowsApp(String network, String appId) {
        return appId != null && !appId.trim().isEmpty() && APPS.containsKey(network + "/" + appId);
    }

    /** Asks for an ad of one placement of an app; the reply comes on the main thread. */
    public static void request(String network, String appId, String placementId, Reply reply) {
        String creative = null;
        Answer answer;
        synchronized (AdInventory.class) {
            Map<String, Placement> placements = knowsApp(network, appId) ? APPS.get(network + "/" + appId) : null;
            Placement placement = placements == null || placementId == null ? null : placements.get(placementId);
            if (placements == null) {
                answer = Answer.INVALID_APP;
            } else if (placement == null || placementId.trim().isEmpty()) {
                answer = Answer.INVALID_PLACEMENT;
            } else if (placement.creatives.isEmpty()) {
                answer = Answer.NO_FILL;
            } else {
                answer = Answer.FILL;
                creative = placement.creatives.get(placement.next++ % placement.creatives.size());
            }
        }
        answer(reply, answer, creative);
    }

    /** Asks for an ad of an app without naming a placement: served from its first placement that has creatives. */
    public static void request(String network, String appId, Reply reply) {
        String placementId = null;
        boolean known;
        synchronized (AdInventory.class) {
            known = knowsApp(network, appId);
            if (known) {
                for (Map.Entry<String, Placement> e : APPS.get(network + "/" + appId).entrySet()) {
                    if (!e.getValue().creatives.isEmpty()) {
                        placementId = e.getKey();
                        break;
                    }
                }
            }
        }
        if (!known) {
            answer(reply, Answer.INVALID_APP, null);
        } else if (placementId == null) {
            answer(reply, Answer.NO_FILL, null);
        } else {
            request(network, appId, placementId, reply);
        }
    }

    private static void answer(final Reply reply, final Answer answer, final String creative) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reply.answer(answer, creative);
            }
        }, answerMillis);
    }
}
