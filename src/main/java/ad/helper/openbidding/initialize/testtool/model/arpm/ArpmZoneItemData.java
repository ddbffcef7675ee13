/*
 * Holds one zone row's display name and id. ArpmManager sets the id from the area index, and
 * ArpmAreaAdapter shows both values and passes this object to tap handlers.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

public class ArpmZoneItemData {
    private String areaname;
    private String zoneid;

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }
}
