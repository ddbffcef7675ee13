/*
 * Registers the Inneractive network with the adapter framework: init stores an AdapterEntry under
 * TAG with the network name, its lowercase enum name as package key and the SDK version, and
 * getSdkVersion reads that version back.
 */
package com.prilatec.sdk.adapter.fyber;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Objects;

public class FyberAdapter extends Adapter {
    public static final String TAG = "b0745bea-6069-11eb-8e02-021baddf8c08";

    public FyberAdapter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        AdapterEntry adapterEntry = new AdapterEntry();
        adapterEntry.setName(ReflectionFactor.ClassNameNetwork.FYBER.VALUE);
        adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.FYBER.name().toLowerCase());
        adapterEntry.setVersion("8.2.3.3");
        adaptedMap.put(TAG, adapterEntry);

    }

    @Override
    protected String getSdkVersion() {
        // requireNonNull throws NullPointerException if this runs before init has stored the
        // entry.
        return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
    }

}
