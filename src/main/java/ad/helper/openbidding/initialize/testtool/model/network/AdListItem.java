/*
 * Immutable row data for the network list: all values are set once in the constructor and only
 * read back through getters, as AdListItemAdapter does when it binds a row.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import android.graphics.drawable.Drawable;

/**
 * One network row: key is its Adapter.adaptedMap key (null when no adapter is attached).
 */
public class AdListItem {
    private Drawable logo;
    private String name;
    private String key;
    private String version;
    private boolean isAttach;

    public AdListItem(Drawable logo, String name, String key, String version, boolean isAttach) {
        this.logo = logo;
        this.name = name;
        this.key = key;
        this.version = version;
        this.isAttach = isAttach;
    }

    public Drawable getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAttach() {
        return isAttach;
    }
}
