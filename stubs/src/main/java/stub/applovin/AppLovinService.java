/* Stand-in for AppLovin's ad servers, used by the AppLovin SDK and MAX stand-ins (com.applovin.**).
   It holds zones (AppLovin zone ids and MAX ad unit ids), each with the creatives it has to serve, the
   time its answer takes and an optional cap on rewards; every request is answered from them on the main
   thread after that time:
   - an empty or unknown zone fails with INVALID_ZONE, as the service answers a request it cannot place;
   - a zone with no creatives answers NO_FILL (204);
   - else it serves its creatives in turn.
   Set up by the caller (e.g. a test): putZone(...), capRewards(...), clear(). */
package stub.applovin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinService {
    public static final int NO_FILL = 204;
    public static final int INVALID_ZONE = -7;

    private static final Map<String, Zone> ZONES = new HashMap<>();

    public interface Reply {
        void served(ServedAd ad);

        void failed(int code, String message);
    }

    private static final class Zone {
        final long answerMillis;
        final String[] creatives;
        int next;
        int rewardCap = -1;
        int rewarded;

        Zone(long answerMillis, String[] creatives) {
            this.answerMillis = answerMillis;
            this.creatives = creatives;
        }
    }

    private AppLovinService() {
    }

    /** Opens a zone that answers after answerMillis with its creatives in turn, or with no fill if none. */
    public static synchronized void putZone(String zoneId, long answerMillis, String... creatives) {
        ZONES.put(zoneId, new Zone(answerMillis, creatives));
    }

    /** Lets a zone verify at most perUser rewards; later completed views are over quota. */
    public static synchronized void capRewards(String zoneId, int perUser) {
        ZONES.get(zoneId).rewardCap = perUser;
    }

    public static synchronized void clear() {
        ZONES.clear();
    }

    public static synchronized void request(final String zoneId, final Reply reply) {
        final Zone zone = zoneId == null ? null : ZONES.get(zoneId);
        Runnable answer;
        if (zone == null) {
            answer = new Runnable() {
                @Override
                public void run() {
                    reply.failed(INVALID_ZONE, "Invalid zone id \"" + zoneId + "\"");
                }
            };
        } else if (zone.creatives.length == 0) {
            answer = new Runnable() {
                @Override
                public void run() {
                    reply.failed(NO_FILL, "No fill");
                }
            };
        } else {
            final ServedAd ad = new ServedAd(zoneId, zone.creatives[zone.next++ % zone.creatives.length]);
            answer = new Runnable() {
                @Override
                public void run() {
                    reply.served(ad);
                }
            };
        }
        // An unknown or null zone is answered with no delay and a known zone after exactly its
        // answerMillis, whereas a real service request always takes a network round trip.
        new Handler(Looper.getMainLooper()).postDelayed(answer, zone == null ? 0 : zone.answerMillis);
    }

    /** The service's verdict on a view watched to its end: true if the reward is granted, false if over quota. */
    public static synchronized boolean grantReward(String zoneId) {
        Zone zone = ZONES.get(zoneId);
        if (zone == null || (zone.rewardCap >= 0 && zone.rewarded >= zone.rewardCap)) {
            return false;
        }
        zone.rewarded++;
        return true;
    }
}
