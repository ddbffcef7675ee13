/*
 * Registers the PubMatic network with the adapter framework. init stores an AdapterEntry holding
 * the network's class name, its lower-cased package key and the adapter version under TAG in
 * adaptedMap, and getSdkVersion reads that version back.
 */
package com.prilatec.sdk.adapter.pubmatic;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Locale;
import java.util.Objects;

public class PubMaticAdapter extends Adapter {
    public static final String TAG = "ec4a2c71-58c8-11ed-a117-026864a21938";

    public PubMaticAdapter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        AdapterEntry entry = new AdapterEntry();
        entry.setName(ReflectionFactor.ClassNameNetwork.PUBMATIC.VALUE);
        entry.setPackages(ReflectionFactor.ClassNameNetwork.PUBMATIC.name().toLowerCase(Locale.ROOT));
        entry.setVersion("2.7.1.3");

        adaptedMap.put(TAG, entry);
    }

    @Override
    protected String getSdkVersion() {
        // requireNonNull throws if init has not yet put the entry, so init must run before this is
        // called.
        return Objects.requireNonNull(adaptedMap.get(PubMaticAdapter.TAG)).getVersion();
    }
}
