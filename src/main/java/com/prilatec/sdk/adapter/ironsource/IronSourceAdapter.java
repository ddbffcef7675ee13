/*
 * Registers the IronSource network with the adapter registry. init stores an entry under TAG with
 * the network name, its lowercased enum name as the package and a fixed version, and getSdkVersion
 * reads that version back.
 */
package com.prilatec.sdk.adapter.ironsource;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Locale;
import java.util.Objects;

public class IronSourceAdapter extends Adapter {

    public static final String TAG = "defa83bc-d2e0-11ea-8e02-021baddf8c08";
    public static final int TIMER_DELAY = 5000;

    public IronSourceAdapter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        AdapterEntry adapterEntry = new AdapterEntry();
        adapterEntry.setName(ReflectionFactor.ClassNameNetwork.IRONSOURCE.VALUE);
        adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.IRONSOURCE.name().toLowerCase(Locale.ROOT));
        adapterEntry.setVersion("7.3.0.0");

        adaptedMap.put(TAG, adapterEntry);
    }

    @Override
    protected String getSdkVersion() {
        // Throws NullPointerException if init has not stored the entry yet.
        return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
    }

}
