// Stand-in for the Unity Ads SDK: com.unity3d.ads.metadata.PlayerMetaData, player data (the server id that
// server-to-server reward callbacks carry) written to the SDK's store on commit; UnityAds.show reads it.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerMetaData {
    /** The SDK's store and the key of the committed server id. */
    public static final String STORE = "unityads-metadata";
    public static final String SERVER_ID = "player.server_id";

    private final Context context;
    private String serverId;

    public PlayerMetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit();
        if (serverId == null) {
            editor.remove(SERVER_ID);
        } else {
            editor.putString(SERVER_ID, serverId);
        }
        editor.apply();
    }
}
