/*
 * Registers the Adfit network in the shared Adapter.adaptedMap when init runs, under TAG, with its
 * name, package and version. DataParsingTask keeps a server item only when its adtype is a key in
 * this map, so Adfit items are kept once init has run.
 */
package com.prilatec.sdk.adapter.adfit;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Locale;
import java.util.Objects;

/**
 * Adfit Adapter class
 */
public class AdfitAdapter extends Adapter {

	public static final String TAG = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";

	public AdfitAdapter(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();

		AdapterEntry adapterEntry = new AdapterEntry();
		adapterEntry.setName(ReflectionFactor.ClassNameNetwork.ADFIT.VALUE);
		adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.ADFIT.name().toLowerCase(Locale.ROOT));
		adapterEntry.setVersion("3.12.15.1");
		adaptedMap.put(TAG, adapterEntry);
	}

	@Override
	protected String getSdkVersion() {
		// requireNonNull throws a NullPointerException if this is called before init has put the
		// entry into the map.
		return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
	}
}
