/*
 * Registers Unity Ads as an adapter: init stores an AdapterEntry with the network name, package
 * and SDK version under TAG in adaptedMap, and getSdkVersion reads that version back.
 */
package com.prilatec.sdk.adapter.unityads;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Locale;
import java.util.Objects;

public class UnityAdsAdapter extends Adapter {
	/***************************************************************************
	 * Public Values
	 ***************************************************************************/
	// Mediation Log Tag
	public static final String TAG = "2e88609b-d916-11e9-9e1d-02c31b446301";

	/*****************************************************************************
	 * Constructor
	 * EN: Constructor for UnityAdsAdapter.
	 * KO: UnityAdsApadter에 대한 생성자입니다.
	 * @Param: context
	 * EN: Context
	 * KO: 현재 Context
	 ***************************************************************************/
	public UnityAdsAdapter(Context context) {
		super(context);
	}

	/*****************************************************************************
	 * Public Method
	 *
	 ***************************************************************************/
	@Override
	public void init() {
		super.init();

		// The package is the enum constant's name lowercased with Locale.ROOT, so the result does
		// not change with the device language.
		AdapterEntry adapterEntry = new AdapterEntry();
		adapterEntry.setName(ReflectionFactor.ClassNameNetwork.UNITYADS.VALUE);
		adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.UNITYADS.name().toLowerCase(Locale.ROOT));
		adapterEntry.setVersion("4.6.1.3");

		// The entry is keyed by TAG, the same constant the Unity Ads adapters log under and store
		// in nSuccesCode.
		adaptedMap.put(TAG, adapterEntry);
	}

	@Override
	protected String getSdkVersion() {
		// requireNonNull throws a NullPointerException if init has not stored the entry yet, so
		// init must run before this.
		return Objects.requireNonNull(adaptedMap.get(TAG)).getVersion();
	}

}
