/*
 * Holds the per-site feature switches from the auth-check reply, plus the key they were fetched
 * for. BaseAuthTask fills one, stores it with BidmadManager and reads preload to decide whether to
 * start preloading.
 */
package ad.helper.openbidding.initialize;

public class AuthData {

    private boolean preload;
    private boolean tools;
    private boolean arpm;
    private String siteId;

    public boolean isPreload() {
        return preload;
    }
    public void setPreload(boolean preload) {
        this.preload = preload;
    }
    public boolean isTools() {
        return tools;
    }
    public void setTools(boolean tools) {
        this.tools = tools;
    }
    public boolean isArpm() {
        return arpm;
    }
    public void setArpm(boolean arpm) {
        this.arpm = arpm;
    }
    public String getSiteId() {
        return siteId;
    }
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Quotes siteId, so an empty key stays visible in log lines.
     */
    @Override
    public String toString() {
        return "AuthData{" +
                "preload=" + preload +
                ", tools=" + tools +
                ", arpm=" + arpm +
                ", siteId='" + siteId + '\'' +
                '}';
    }

}
