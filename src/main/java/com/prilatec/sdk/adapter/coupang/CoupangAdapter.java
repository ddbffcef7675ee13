/*
 * Registers the Coupang network with the adapter framework: init stores an entry with its name,
 * lower-cased package key and version under TAG, and getSdkVersion reads that version back.
 */
package com.prilatec.sdk.adapter.coupang;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Objects;

public class CoupangAdapter extends Adapter {

    /**
     * Key of this adapter's entry in adaptedMap, also used as the log tag by the Coupang banner
     * adapter.
     */
    public static final String TAG = "d34710de-0e82-11ee-bb90-026864a21938";

    public CoupangAdapter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        AdapterEntry entry = new AdapterEntry();
        entry.setName(ReflectionFactor.ClassNameNetwork.COUPANG.VALUE);
        entry.setPackages(ReflectionFactor.ClassNameNetwork.COUPANG.name().toLowerCase());
        entry.setVersion("1.0.0.1");
        adaptedMap.put(TAG, entry);
    }

    @Override
    protected String getSdkVersion() {
        // Throws NullPointerException if init has not yet stored the entry under TAG.
        return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
    }
}
