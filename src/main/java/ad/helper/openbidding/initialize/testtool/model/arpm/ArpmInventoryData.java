/*
 * Carries the detail figures for a single zone, as ArpmManager.arpmZoneTask assembles them from
 * the reply's ecpm_rev_info, change_info, area_info and date sections. It has no logic beyond
 * getters, setters and toString. If that task's parsing stops partway, the fields it had not yet
 * set keep Java defaults: null for strings and lists, 0 for ints.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

import java.util.ArrayList;

public class ArpmInventoryData {



    /**
     * Set from the caller's name argument, not from the reply.
     */
    private String name; // Arpm Name
    /**
     * Set from the aidx argument that was used to build the request.
     */
    private String zoneid; // area idx / request zoneid
    /**
     * Copied as text from ecpm_rev_info, or a placeholder label when that section is absent.
     */
    private String total_ecpm; // 7 Day 평균 eCPM
    private String total_rev; // 월 총 매출

    /**
     * Stays 0 when change_info is absent or when parsing fails before this key is read; the other
     * change figures and region behave the same way.
     */
    private int imp; // Impression(평균)
    private int impvalue; // Impression(변동율)
    private int ecpm; //  eCPM
    private int ecpmvalue; // eCPM(변동율)
    private int rev; // 매출(평균)
    private int revvalue; // 매출(변동율)
    private String region; // 국가

    /**
     * This field and the area fields below it come from the area_info section of the reply.
     */
    private String areaidx; // Area_idx
    private String areanm; // Area명
    private String cfssite; // Cfs_site
    private String type; // 타입
    private String citier; // CI 티어
    private String cisitenm; // CI 리스트 사이트
    private String sitenm; // 사이트명
    /**
     * Read from the op_type key of area_info.
     */
    private String optype;

    /**
     * Filled through a raw ArrayList with the JSONArray elements unconverted, so an entry is a
     * String only if the reply held a string there; adecpm and adfill are filled the same way.
     */
    private ArrayList<String> adorder; // 광고 우선순위
    private ArrayList<String> adecpm; // 광고별 eCPM 최저가
    private ArrayList<String> adfill; // Filled 1주일

    /**
     * Copied unparsed from the sd key of the date section, as ed is from the ed key.
     */
    private String sd; // 시작일
    private String ed; // 종료일

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getTotal_ecpm() {
        return total_ecpm;
    }

    public void setTotal_ecpm(String total_ecpm) {
        this.total_ecpm = total_ecpm;
    }

    public String getTotal_rev() {
        return total_rev;
    }

    public void setTotal_rev(String total_rev) {
        this.total_rev = total_rev;
    }

    public int getImp() {
        return imp;
    }

    public void setImp(int imp) {
        this.imp = imp;
    }

    public int getImpvalue() {
        return impvalue;
    }

    public void setImpvalue(int impvalue) {
        this.impvalue = impvalue;
    }

    public int getEcpm() {
        return ecpm;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getEcpmvalue() {
        return ecpmvalue;
    }

    public void setEcpmvalue(int ecpmvalue) {
        this.ecpmvalue = ecpmvalue;
    }

    public int getRev() {
        return rev;
    }

    public void setRev(int rev) {
        this.rev = rev;
    }

    public int getRevvalue() {
        return revvalue;
    }

    public void setRevvalue(int revvalue) {
        this.revvalue = revvalue;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAreaidx() {
        return areaidx;
    }

    public void setAreaidx(String areaidx) {
        this.areaidx = areaidx;
    }

    public String getAreanm() {
        return areanm;
    }

    public void setAreanm(String areanm) {
        this.areanm = areanm;
    }

    public String getCfssite() {
        return cfssite;
    }

    public void setCfssite(String cfssite) {
        this.cfssite = cfssite;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCitier() {
        return citier;
    }

    public void setCitier(String citier) {
        this.citier = citier;
    }

    public String getCisitenm() {
        return cisitenm;
    }

    public void setCisitenm(String cisitenm) {
        this.cisitenm = cisitenm;
    }

    public String getSitenm() {
        return sitenm;
    }

    public void setSitenm(String sitenm) {
        this.sitenm = sitenm;
    }

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    public ArrayList<String> getAdorder() {
        return adorder;
    }

    public void setAdorder(ArrayList<String> adorder) {
        this.adorder = adorder;
    }

    public ArrayList<String> getAdecpm() {
        return adecpm;
    }

    public void setAdecpm(ArrayList<String> adecpm) {
        this.adecpm = adecpm;
    }

    public ArrayList<String> getAdfill() {
        return adfill;
    }

    public void setAdfill(ArrayList<String> adfill) {
        this.adfill = adfill;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    /**
     * Lists every field in declaration order for logging; string fields are wrapped in single
     * quotes, ints and lists are not.
     */
    @Override
    public String toString() {
        return "ArpmInventoryData{" +
                "name='" + name + '\'' +
                ", zoneid='" + zoneid + '\'' +
                ", total_ecpm='" + total_ecpm + '\'' +
                ", total_rev='" + total_rev + '\'' +
                ", imp=" + imp +
                ", impvalue=" + impvalue +
                ", ecpm=" + ecpm +
                ", ecpmvalue=" + ecpmvalue +
                ", rev=" + rev +
                ", revvalue=" + revvalue +
                ", region='" + region + '\'' +
                ", areaidx='" + areaidx + '\'' +
                ", areanm='" + areanm + '\'' +
                ", cfssite='" + cfssite + '\'' +
                ", type='" + type + '\'' +
                ", citier='" + citier + '\'' +
                ", cisitenm='" + cisitenm + '\'' +
                ", sitenm='" + sitenm + '\'' +
                ", optype='" + optype + '\'' +
                ", adorder=" + adorder +
                ", adecpm=" + adecpm +
                ", adfill=" + adfill +
                ", sd='" + sd + '\'' +
                ", ed='" + ed + '\'' +
                '}';
    }
}
