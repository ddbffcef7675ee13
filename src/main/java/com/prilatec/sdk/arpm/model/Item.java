/*
 * A plain Serializable record of one network in a mediation list. Numeric-looking values such as
 * weight, ecpm and fill are kept as strings, exactly as set.
 */
package com.prilatec.sdk.arpm.model;

import java.io.Serializable;

/**
 * One network of an ARPM area's mediation list; travels inside ARPMEntry through an Intent.
 */
public class Item implements Serializable {

    private String areaNo;
    private String netIdx;
    private String netNm;
    private String advIdx;
    /**
     * Kept as text, so any code that ranks by it must parse it and deal with null or non-numeric
     * values itself.
     */
    private String weight;
    private String adState;
    private String ecpm;
    private String fill;
    /**
     * Nothing in this class assigns these two flags, so a newly built Item reports false for both.
     */
    private boolean currentNetIdx;
    private boolean admin;

    public String getAreaNo() { return areaNo; }
    public void setAreaNo(String areaNo) { this.areaNo = areaNo; }
    public String getNetIdx() { return netIdx; }
    public void setNetIdx(String netIdx) { this.netIdx = netIdx; }
    public String getNetNm() { return netNm; }
    public void setNetNm(String netNm) { this.netNm = netNm; }
    public String getAdvIdx() { return advIdx; }
    public void setAdvIdx(String advIdx) { this.advIdx = advIdx; }
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public String getAdState() { return adState; }
    public void setAdState(String adState) { this.adState = adState; }
    public String getEcpm() { return ecpm; }
    public void setEcpm(String ecpm) { this.ecpm = ecpm; }
    public String getFill() { return fill; }
    public void setFill(String fill) { this.fill = fill; }
    public boolean isCurrentNetIdx() { return currentNetIdx; }
    public boolean isAdmin() { return admin; }

    /**
     * Prints the eight string fields in declaration order and leaves out the two boolean flags, so
     * two Items that differ only in those flags print the same.
     */
    @Override
    public String toString() {
        return "Item{areaNo='" + areaNo + "', netIdx='" + netIdx + "', netNm='" + netNm + "', advIdx='" + advIdx
                + "', weight='" + weight + "', adState='" + adState + "', ecpm='" + ecpm + "', fill='" + fill + "'}";
    }
}
