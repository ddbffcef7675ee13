/*
 * Registers the AdMob and Ad Manager networks with the base Adapter. init fills the inherited
 * adaptedMap with entries keyed by the three tag constants. getSdkVersion reads the version back
 * from the ADMOB_TAG entry, so init has to run before it.
 */
package com.prilatec.sdk.adapter.admob;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Objects;

public class AdMobAdapter extends Adapter {
    public static final String ADMOB_TAG = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    public static final String AD_MANAGER_TAG = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    public static final String ADMOB_OB_TAG = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    public AdMobAdapter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        AdapterEntry adapterEntry = new AdapterEntry();
        adapterEntry.setName(ReflectionFactor.ClassNameNetwork.ADMOB.VALUE);
        adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.ADMOB.name().toLowerCase());
        adapterEntry.setVersion("22.0.0.3");
        adaptedMap.put(ADMOB_TAG, adapterEntry);
        // ADMOB_OB_TAG maps to the very same entry object as ADMOB_TAG, so a change made through
        // either key shows under both.
        adaptedMap.put(ADMOB_OB_TAG, adapterEntry);

        AdapterEntry managerEntry = new AdapterEntry();
        managerEntry.setName(ReflectionFactor.ClassNameNetwork.ADMANAGER.VALUE);
        // The Ad Manager entry gets its own name but reuses the ADMOB package string.
        managerEntry.setPackages(ReflectionFactor.ClassNameNetwork.ADMOB.name().toLowerCase());
        managerEntry.setVersion("22.0.0.3");
        adaptedMap.put(AD_MANAGER_TAG, managerEntry);
    }

    @Override
    protected String getSdkVersion() {
        return Objects.requireNonNull(adaptedMap.get(ADMOB_TAG)).getVersion();
    }
}
