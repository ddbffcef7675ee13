/*
 * Registers the Criteo network with the adapter framework. init stores an AdapterEntry with name,
 * package and version under TAG in adaptedMap. getSdkVersion reads the version back from that
 * entry, so init must run before it.
 */
package com.prilatec.sdk.adapter.criteo;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Locale;
import java.util.Objects;

public class CriteoAdapter extends Adapter {
	/**
	 * Serves both as the log tag for every Criteo adapter and as the key into adaptedMap.
	 */
	public static final String TAG = "b07341be-50ba-4710-975c-af033f0abf51";

	public CriteoAdapter(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		AdapterEntry adapterEntry = new AdapterEntry();
		adapterEntry.setName(ReflectionFactor.ClassNameNetwork.CRITEO.VALUE);
		adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.CRITEO.name().toLowerCase(Locale.ROOT));
		adapterEntry.setVersion("6.0.0.0");
		adaptedMap.put(TAG, adapterEntry);
	}

	@Override
	protected String getSdkVersion() {
		// requireNonNull throws NullPointerException if init has not yet stored the entry.
		return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
	}
}
