/*
 * Registers Vungle's adapter metadata in the shared Adapter map under TAG, and later reads the SDK
 * version back from that entry.
 */
package com.prilatec.sdk.adapter.vungle;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Objects;

/**
 * Class: VungleAdapter
 * 본 클래스는 Vungle 어댑터의 매개체이다. (Adapter.class를 상속한다.)
 */

public class VungleAdapter extends Adapter {

    public final static String TAG = "1e1947d2-eff2-11e9-9e1d-02c31b446301";

    public VungleAdapter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        AdapterEntry vungleEntry = new AdapterEntry();

        vungleEntry.setName(ReflectionFactor.ClassNameNetwork.VUNGLE.VALUE);
        // The package is the lowercased enum name, the same path segment AdapterUtil uses when it
        // builds adapter class names.
        vungleEntry.setPackages(ReflectionFactor.ClassNameNetwork.VUNGLE.name().toLowerCase());
        vungleEntry.setVersion("6.12.1.2");

        adaptedMap.put(TAG, vungleEntry);
    }


    @Override
    protected String getSdkVersion() {
        // init must run first. Without it the map has no TAG entry, and requireNonNull throws
        // NullPointerException.
        return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
    }

}
