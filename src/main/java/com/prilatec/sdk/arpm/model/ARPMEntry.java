/*
 * Serializable bean holding one set of ARPM figures and settings: totals, area and site labels,
 * several string lists, a map of Item objects and per-metric values. All state sits in plain
 * fields read and written through getters and setters, with no checks or conversions. Defaults are
 * chosen so a fresh instance returns empty strings, "0", "-" or empty collections instead of null,
 * except itemInfo. List and map setters keep the caller's reference and getters hand out the live
 * collection, so any holder can change the entry's contents in place.
 */
package com.prilatec.sdk.arpm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ARPMEntry implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class;
     * changing it makes older serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6558086506498827953L;
    /**
     * String fields start as "" so callers can concatenate or compare them without a null check,
     * as long as no setter is given null.
     */
    private String totalEcpm = "";

    private String labelEcpm = "";
    private String totalRev = "";

    private String areaIdx = "";
    private String areaNm = "";
    private String type = "";
    private String ciTier = "";
    private String ciSiteNm = "";
    private String siteNm = "";

    private String opType = "";
    /**
     * Collections start empty instead of null, so getAdOrder().size() and similar calls are valid
     * on a fresh instance.
     */
    private List<String> adOrder = new ArrayList<>();
    private List<String> adEcpm = new ArrayList<>();
    private List<String> adFill = new ArrayList<>();
    private List<String> adIdArr = new ArrayList<>();
    private List<String> adOrderInAds = new ArrayList<>();
    /**
     * A HashMap keeps no order, so iterating itemMap gives no stable sequence of items. To be
     * serializable it must hold serializable Item values.
     */
    private Map<String, Item> itemMap = new HashMap<>();

    /**
     * Numeric-looking metrics are kept as strings that default to "0", not "". Any arithmetic must
     * parse them first and handle strings that are not numbers.
     */
    private String imp = "0";
    private String impValue = "0";

    private String ecpm = "0";
    private String ecpmValue = "0";

    private String rev = "0";
    private String revValue = "0";

    private String region = "";
    private String currNetIdx = "";
    private String currNetNm = "";
    /**
     * Defaults to false until setAdmin is called.
     */
    private boolean isAdmin;
    /**
     * Unlike the other fields, this has no default and stays null until setItemInfo runs, so
     * readers must check for null.
     */
    private Item itemInfo;
    private String adId = "";
    /**
     * pd and nd default to "-" and are left out of toString.
     */
    private String pd = "-";
    private String nd = "-";

    public String getTotalEcpm() {
        return totalEcpm;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }
    public String getNd() {
        return nd;
    }

    public void setNd(String nd) {
        this.nd = nd;
    }

    public void setTotalEcpm(String totalEcpm) {
        this.totalEcpm = totalEcpm;
    }

    public String getLabelEcpm() {
        return labelEcpm;
    }

    public void setLabelEcpm(String labelEcpm) {
        this.labelEcpm = labelEcpm;
    }

    public String getTotalRev() {
        return totalRev;
    }

    public void setTotalRev(String totalRev) {
        this.totalRev = totalRev;
    }

    public String getAreaIdx() {
        return areaIdx;
    }

    public void setAreaIdx(String areaIdx) {
        this.areaIdx = areaIdx;
    }

    public String getAreaNm() {
        return areaNm;
    }

    public void setAreaNm(String areaNm) {
        this.areaNm = areaNm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCiTier() {
        return ciTier;
    }

    public void setCiTier(String ciTier) {
        this.ciTier = ciTier;
    }

    public String getCiSiteNm() {
        return ciSiteNm;
    }

    public void setCiSiteNm(String ciSiteNm) {
        this.ciSiteNm = ciSiteNm;
    }

    public String getSiteNm() {
        return siteNm;
    }

    public void setSiteNm(String siteNm) {
        this.siteNm = siteNm;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds to it changes this entry.
     */
    public List<String> getAdOrder() {
        return adOrder;
    }

    /**
     * Stores the given reference as is. A null argument replaces the empty default, and later
     * getters then return null.
     */
    public void setAdOrder(List<String> adOrder) {
        this.adOrder = adOrder;
    }

    public List<String> getAdEcpm() {
        return adEcpm;
    }

    public void setAdEcpm(List<String> adEcpm) {
        this.adEcpm = adEcpm;
    }

    public List<String> getAdFill() {
        return adFill;
    }

    public void setAdFill(List<String> adFill) {
        this.adFill = adFill;
    }

    public List<String> getAdIdArr() {
        return adIdArr;
    }

    public void setAdIdArr(List<String> adIdArr) {
        this.adIdArr = adIdArr;
    }

    public List<String> getAdOrderInAds() {
        return adOrderInAds;
    }

    public void setAdOrderInAds(List<String> adOrderInAds) {
        this.adOrderInAds = adOrderInAds;
    }

    public String getImp() {
        return imp;
    }

    public void setImp(String imp) {
        this.imp = imp;
    }

    public String getImpValue() {
        return impValue;
    }

    public void setImpValue(String impValue) {
        this.impValue = impValue;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getEcpmValue() {
        return ecpmValue;
    }

    public void setEcpmValue(String ecpmValue) {
        this.ecpmValue = ecpmValue;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public String getRevValue() {
        return revValue;
    }

    public void setRevValue(String revValue) {
        this.revValue = revValue;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCurrNetIdx() {
        return currNetIdx;
    }

    public void setCurrNetIdx( String currNetIdx) {
        this.currNetIdx = currNetIdx;
    }

    public String getCurrNetNm() {
        return currNetNm;
    }

    public void setCurrNetNm(String currNetNm) {
        this.currNetNm = currNetNm;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * The field has no "is" getter prefix clash because the boolean is named isAdmin while the
     * accessor pair is isAdmin() and setAdmin().
     */
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public Item getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(Item itemInfo) {
        this.itemInfo = itemInfo;
    }

    public Map<String, Item> getItemMap() {
        return itemMap;
    }

    /**
     * Same sharing rule as the list setters: the map passed in is kept, not copied.
     */
    public void setItemMap(Map<String, Item> itemMap) {
        this.itemMap = itemMap;
    }

    @Override
    public String toString() {
        // Lists every field except pd and nd. Collections print through their own toString, and
        // itemInfo prints "null" when unset.
        return "ARPMEntry{" +
                "totalEcpm='" + totalEcpm + '\'' +
                ", labelEcpm='" + labelEcpm + '\'' +
                ", totalRev='" + totalRev + '\'' +
                ", areaIdx='" + areaIdx + '\'' +
                ", areaNm='" + areaNm + '\'' +
                ", type='" + type + '\'' +
                ", ciTier='" + ciTier + '\'' +
                ", ciSiteNm='" + ciSiteNm + '\'' +
                ", siteNm='" + siteNm + '\'' +
                ", opType='" + opType + '\'' +
                ", adOrder=" + adOrder +
                ", adEcpm=" + adEcpm +
                ", adFill=" + adFill +
                ", adIdArr=" + adIdArr +
                ", adOrderInAds=" + adOrderInAds +
                ", imp='" + imp + '\'' +
                ", impValue='" + impValue + '\'' +
                ", ecpm='" + ecpm + '\'' +
                ", ecpmValue='" + ecpmValue + '\'' +
                ", rev='" + rev + '\'' +
                ", revValue='" + revValue + '\'' +
                ", region='" + region + '\'' +
                ", currNetIdx='" + currNetIdx + '\'' +
                ", currNetNm='" + currNetNm + '\'' +
                ", isAdmin=" + isAdmin +
                ", adId='" + adId + '\'' +
                ", itemInfo=" + itemInfo +
                ", itemMap=" + itemMap +
                '}';
    }
}
