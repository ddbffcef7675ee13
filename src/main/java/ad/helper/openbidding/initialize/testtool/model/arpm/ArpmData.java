/*
 * Plain holder filled through setters, one per field. Every field, width and height included,
 * stays a String as received, and a field whose setter is never called stays null.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

/**
 * One zone of the ARPM area list as the server sends it.
 */
public class ArpmData {
    private String sid;
    private String areaidx;
    private String areaname;
    private String adtype;
    private String width;
    private String height;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAreaidx(String areaidx) {
        this.areaidx = areaidx;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
