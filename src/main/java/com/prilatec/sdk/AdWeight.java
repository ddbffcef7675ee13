/*
 * Holds a waterfall's entry list and draws one entry by weight each time applyWeight is called;
 * negative weights count as zero. One shared Random serves every instance.
 */
package com.prilatec.sdk;

import android.content.Context;

import java.util.List;
import java.util.Random;

/**
 * Picks the network a waterfall tries first: an entry with a positive weight, drawn with a chance
 * in proportion to its weight.
 */
public class AdWeight {

    private static final Random RANDOM = new Random();

    private Context mContext;
    private List<AdEntry> mAdList;
    private String mAdTypeName;

    public AdWeight(Context context, List<AdEntry> list, String adTypeName) {
        mContext = context;
        mAdList = list;
        mAdTypeName = adTypeName;
    }

    /**
     * Draws among the entries from index start on. The picked entry gets its list index as
     * weightorder, so the waterfall goes on after it; null when no entry has a positive weight.
     */
    public AdEntry applyWeight(AdEntry current, int start) {
        if (mAdList == null) return null;
        int sum = 0;
        // Only entries at start or later count, so a start past the end gives sum 0 and null.
        for (int i = start; i < mAdList.size(); i++) sum += Math.max(0, mAdList.get(i).getWeight());
        if (sum <= 0) {
            LogUtil.write_Log("AdWeight", mAdTypeName + " no weighted entry");
            return null;
        }
        // r falls in [0, sum). Weights 3, 0, 1 give sum 4: r from 0 to 2 lands on index start, r 3
        // lands on index start+2, and the zero-weight entry is never picked.
        int r = RANDOM.nextInt(sum);
        for (int i = start; i < mAdList.size(); i++) {
            AdEntry entry = mAdList.get(i);
            r -= Math.max(0, entry.getWeight());
            if (r < 0) {
                entry.setWeightorder(i);
                return entry;
            }
        }
        return null;
    }
}
