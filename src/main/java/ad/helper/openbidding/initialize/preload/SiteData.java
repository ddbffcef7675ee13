/*
 * One priority entry, holding a site id, its numeric order and its ad type; entries sort by
 * ascending order.
 */
package ad.helper.openbidding.initialize.preload;

@SuppressWarnings("ALL")
public class SiteData implements Comparable<SiteData>{

    private String siteid;
    private int order;
    private String adtype;

    @Override
    public int compareTo(SiteData o) {
        if (o.order < this.order) return 1;
        else if (o.order > this.order) return -1;
        else return 0;
    }

    public String getSiteid() {
        return siteid;
    }
    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public String getAdtype() {
        return adtype;
    }
    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

}
