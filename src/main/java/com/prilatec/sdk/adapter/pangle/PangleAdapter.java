/*
 * Registers the Pangle network with the adapter framework. init stores an AdapterEntry under TAG
 * in adaptedMap, holding the network's name, its lowercase enum name as packages, and a fixed SDK
 * version string, and getSdkVersion reads that entry back. The Pangle ad adapters use TAG as their
 * log tag.
 */
package com.prilatec.sdk.adapter.pangle;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Objects;

/**
 *
 * <pre>
 *      Pangle MediationAdapter for Wrapper class
 *  </pre>
 */
public class PangleAdapter extends Adapter {
    public final static String TAG = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";

    /**
     * The constructor to initialize Context class.
     *
     * @param context the application context
     */
    public PangleAdapter(Context context) {
        super(context);
    }

    /**
     * Initialize for Network
     */
    @Override
    public void init() {
        super.init();
        AdapterEntry adapterEntry = new AdapterEntry();
        adapterEntry.setName(ReflectionFactor.ClassNameNetwork.PANGLE.VALUE);
        adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.PANGLE.name().toLowerCase());

        adapterEntry.setVersion("5.2.1.1.2");

        adaptedMap.put(TAG, adapterEntry);
    }

    @Override
    protected String getSdkVersion() {
        // requireNonNull throws a NullPointerException if init has not yet put the entry under
        // TAG.
        return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
    }

}
