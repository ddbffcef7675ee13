/*
 * Keeps one process-wide GAID string. getGaid returns the cached field, reading key "gaid" through
 * c.a(o.a()) while the field is empty, and returns "" whenever o.d().a("gaid") is false. setGaid
 * only replaces the cached field, and saveGaid passes a non-empty value to c.a(o.a()).b under the
 * same key without touching the cache.
 */
package ad.gaid;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.c;
import com.bytedance.sdk.openadsdk.core.o;

public class GaidManager {
    private static volatile GaidManager instance;
    private String gaid = "";

    private GaidManager() {}

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static GaidManager getInstance() {
        if(instance == null) {
            synchronized (GaidManager.class) {
                if (instance == null) {
                    instance = new GaidManager();
                }
            }
        }
        return instance;
    }

    // Returns the cached GAID, loading it from storage when GAID recording is allowed
    public String getGaid() {
        String recordedGAID = "";
        // When this check fails, "" is returned and the cached field is neither read nor changed.
        if(o.d().a("gaid")) {
            if(!TextUtils.isEmpty(gaid)) {
                recordedGAID = gaid;
            } else {
                // If the read gives "", the field stays empty, so every later call reads again.
                gaid = c.a(o.a()).a("gaid", "");
                recordedGAID = gaid;
            }
        }

        return recordedGAID;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public static void saveGaid(String gaid) {
        if(!TextUtils.isEmpty(gaid)) {
            c.a(o.a()).b("gaid", gaid);
        }
    }
}
