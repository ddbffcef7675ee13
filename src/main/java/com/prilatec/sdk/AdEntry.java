/*
 * Holds one ad candidate's settings as string and int properties, and reorders a list of
 * candidates by price. processNewAdList walks a list already ordered by price and finds each run
 * of adjacent entries with an equal parsed price. It hands each run of two or more to
 * getPartialSort, which puts the first entry of the matched adtype at the head of the run and
 * sorts the rest by their order field. The result is written back into the caller's list with
 * order renumbered from 1. CompareFPDesc and CompareOrderAsc supply the price and order
 * comparisons.
 */
package com.prilatec.sdk;

import com.prilatec.sdk.defined.ADS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdEntry {
    /**
     * Gender codes; they are public and static but not final, so any code can reassign them.
     */
    public static String FEMALE = "f";
    public static String MALE = "m";
    private int age;
    private String bannerid;
    /**
     * Position in the list; processNewAdList overwrites it with 1-based ranks, and CompareOrderAsc
     * sorts by it.
     */
    private int order = 0;
    /**
     * Starts at 100 unless the setter changes it.
     */
    private int weight = 100;
    private int weightorder = 0;
    private String zoneid = "";
    private String width = "";
    private String height = "";
    private String campaignid = "";
    private String adcode = "";
    private String pubid = "";
    private String adtype = "";
    private String logurl = "";
    private String advidx = "";
    private String areaidx = "";
    private String price = "";
    private String adid = "";
    private String uuid = "";
    private String ssid = "";
    private String region = "";
    private String realzoneid = "";
    private String passback = "";
    private String obhversion = "";
    private String country = "";
    private String publishercode = "";
    private String mediacode = "";
    private String sectioncode = "";
    private String gender = "";
    private String keyword = "";
    private String directNo = "";
    private String bSize = "";

    /**
     * Size strings in width x height form.
     */
    public static final String BANNER_320x50 = "320x50";

    public static final String BANNER_320x100 = "320x100";
    public static final String BANNER_300x250 = "300x250";

    /**
     * Only the zone id comes from the caller; bannerid starts empty and age at -1, while every
     * other string field starts as an empty string.
     */
    public AdEntry(String zoneId) {
        this.bannerid = "";
        this.age = -1;
        this.zoneid = zoneId;
    }

    public String getBannerid() {
        return this.bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    public String getCampaignid() {
        return this.campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getZoneid() {
        return this.zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getWidth() {
        return this.width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return this.height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAdcode() {
        return this.adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getPubid() {
        return this.pubid;
    }

    public void setPubid(String pubid) {
        this.pubid = pubid;
    }

    public String getAdtype() {
        return this.adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getLogurl() {
        return this.logurl;
    }

    public void setLogurl(String logurl) {
        this.logurl = logurl;
    }

    public String getAdvidx() {
        return this.advidx;
    }

    public void setAdvidx(String advidx) {
        this.advidx = advidx;
    }

    public String getAreaidx() {
        return this.areaidx;
    }

    public void setAreaidx(String areaidx) {
        this.areaidx = areaidx;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Price is kept as text; processNewAdList and CompareFPDesc parse it with Double.parseDouble,
     * so it must hold a number for them to work.
     */
    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdid() {
        return this.adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPublishercode() {
        return this.publishercode;
    }

    public void setPublishercode(String publishercode) {
        this.publishercode = publishercode;
    }

    public String getMediacode() {
        return this.mediacode;
    }

    public void setMediacode(String mediacode) {
        this.mediacode = mediacode;
    }

    public String getSectioncode() {
        return this.sectioncode;
    }

    public void setSectioncode(String sectioncode) {
        this.sectioncode = sectioncode;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDirectNo() {
        return this.directNo;
    }

    public void setDirectNo(String directNo) {
        this.directNo = directNo;
    }

    public String getbSize() {
        return this.bSize;
    }

    public void setbSize(String bSize) {
        this.bSize = bSize;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRealzoneid() {
        return this.realzoneid;
    }

    public void setRealzoneid(String realzoneid) {
        this.realzoneid = realzoneid;
    }

    public String getPassback() {
        return this.passback;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeightorder() {
        return this.weightorder;
    }

    public void setWeightorder(int weightorder) {
        this.weightorder = weightorder;
    }

    public String getObhversion() {
        return this.obhversion;
    }

    public void setObhversion(String obhversion) {
        this.obhversion = obhversion;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the same list object it was given, reordered in place. A copy is reordered run by
     * run, then the input is cleared and refilled from it so order becomes 1, 2, 3 and so on. Only
     * adjacent equal prices form a run, so equal prices that are not next to each other form
     * separate runs. Example: prices 3,3,2,2,2,1 give runs at indexes 0-1 and 2-4, each passed to
     * getPartialSort; the single 1 stays where it is.
     */
    public static List<AdEntry> processNewAdList(List<AdEntry> alAdEntry) {
        List<AdEntry> arrList = new ArrayList<>(alAdEntry);
        // dbCur holds the price of the current run, with -1.0 meaning no run yet; sIdx and eIdx
        // are the first and last index of the run.
        double dbCur = -1.0d;
        int sIdx = -1;
        int eIdx = -1;
        try {
            int length = alAdEntry.size() - 1;
            int idx = 0;
            int sort = 1;
            for (AdEntry ae : alAdEntry) {
                // A price that is not a number throws here, before the input is cleared, so the
                // catch returns the input unchanged.
                double dbNext = Double.parseDouble(ae.getPrice());
                if (dbCur == -1.0d) {
                    dbCur = dbNext;
                }
                if (dbCur == dbNext) {
                    if (sIdx == -1) {
                        sIdx = idx;
                    }
                    eIdx = idx;
                }
                // A run ends when the price changes, in which case sIdx and eIdx still describe
                // the previous run. It also ends at the last index, where eIdx has just been moved
                // onto that index. A new run then starts at the current index.
                if (dbCur != dbNext || length == idx) {
                    // Runs of one entry need no sorting.
                    if (eIdx - sIdx > 0) {
                        arrList = getPartialSort(arrList, sIdx, eIdx);
                    }
                    dbCur = dbNext;
                    sIdx = idx;
                    eIdx = sIdx;
                }
                idx++;
            }
            // Writes the result back into the caller's list and numbers it from 1.
            alAdEntry.clear();
            for (AdEntry ae : arrList) {
                ae.setOrder(sort);
                alAdEntry.add(ae);
                sort++;
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad Sort processNewAdList Exception");
            e.printStackTrace();
        }
        return alAdEntry;
    }

    /**
     * Reorders list[startPosition..endPosition] in place and returns the same list. The first
     * entry in the range whose adtype equals the ADS constant tested below goes to startPosition,
     * and the others follow sorted by ascending order. Example: the range A(order 5), B(matching,
     * order 7), C(order 2) becomes B, C, A.
     */
    private static List<AdEntry> getPartialSort(List<AdEntry> list, int startPosition, int endPosition) {
        try {
            List<AdEntry> subList = new ArrayList<>();
            int changeIdx = -1;
            int tempPosition = startPosition;
            for (int i = startPosition; i <= endPosition; i++) {
                AdEntry item = list.get(i);
                if (!item.getAdtype().equals(ADS.AD_GOOGLE_ADMOB_OB) || changeIdx != -1) {
                    subList.add(item);
                } else {
                    // Only the first matching entry in the range goes first; any later one is
                    // sorted with the rest.
                    changeIdx = i;
                }
            }
            // Collections.sort is stable, so entries with the same order keep their relative
            // position.
            Collections.sort(subList, new CompareOrderAsc());
            if (changeIdx != -1) {
                AdEntry item = list.get(changeIdx);
                // Each remove at a position followed by an add at the same position replaces one
                // slot, so the list keeps its size and entries outside the range do not move.
                list.remove(tempPosition);
                list.add(tempPosition, item);
                tempPosition++;
            }
            for (int i = 0; i < subList.size(); i++) {
                AdEntry item = subList.get(i);
                list.remove(tempPosition);
                list.add(tempPosition, item);
                tempPosition++;
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad Sort Exception");
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Orders by parsed price, highest first, by comparing rhs to lhs.
     */
    public static class CompareFPDesc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry lhs, AdEntry rhs) {
            double first = Double.parseDouble(lhs.getPrice());
            return Double.compare(Double.parseDouble(rhs.getPrice()), first);
        }
    }

    /**
     * Orders by the order field, lowest first.
     */
    public static class CompareOrderAsc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry lhs, AdEntry rhs) {
            return Integer.valueOf(lhs.getOrder()).compareTo(Integer.valueOf(rhs.getOrder()));
        }
    }

    @Override
    public String toString() {
        return "AdEntry{bannerid='" + this.bannerid + "', campaignid='" + this.campaignid + "', zoneid='" + this.zoneid + "', width='" + this.width + "', height='" + this.height + "', adcode='" + this.adcode + "', pubid='" + this.pubid + "', adtype='" + this.adtype + "', logurl='" + this.logurl + "', advidx='" + this.advidx + "', areaidx='" + this.areaidx + "', order=" + this.order + ", price='" + this.price + "', adid='" + this.adid + "', uuid='" + this.uuid + "', ssid='" + this.ssid + "', region='" + this.region + "', realzoneid='" + this.realzoneid + "', passback='" + this.passback + "', weight=" + this.weight + ", weightorder=" + this.weightorder + ", obhversion='" + this.obhversion + "', publishercode='" + this.publishercode + "', mediacode='" + this.mediacode + "', sectioncode='" + this.sectioncode + "', gender='" + this.gender + "', age=" + this.age + ", keyword='" + this.keyword + "', directNo='" + this.directNo + "', bSize='" + this.bSize + "'}";
    }
}
