/*
 * Holds one ad type and the zones grouped under it; ArpmManager creates one per distinct ad type,
 * and ArpmAreaAdapter shows each as a row.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

import java.util.List;

public class ArpmAreaItemData {

    private String adtype;
    private List<ArpmZoneItemData> zoneitemlist;


    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public List<ArpmZoneItemData> getZoneitemlist() {
        return zoneitemlist;
    }

    public void setZoneitemlist(List<ArpmZoneItemData> zoneitemlist) {
        this.zoneitemlist = zoneitemlist;
    }

}
