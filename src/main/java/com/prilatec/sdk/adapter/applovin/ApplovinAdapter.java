/*
 * Registers the AppLovin network in the shared adapter map under two keys, one for the plain SDK
 * entry and one for MAX. It also holds the log tags and the load timeout that the banner and
 * interstitial adapters in this package use.
 */
package com.prilatec.sdk.adapter.applovin;

import android.content.Context;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.util.Locale;
import java.util.Objects;

public class ApplovinAdapter extends Adapter {
   protected static final String AL_TAG = "b45c4d16-fa13-11e9-9e1d-02c31b446301";
   protected static final String ALM_TAG = "31534d43-944a-11ec-8e02-021baddf8c08";
   /**
    * Load timeout in milliseconds: 1000 * 10 gives ten seconds.
    */
   protected static final int TIMER_DELAY = 1000 * 10;

   public ApplovinAdapter(Context context) {
      super(context);
   }

   @Override
   public void init() {
      super.init();

      AdapterEntry adapterEntry = new AdapterEntry();
      adapterEntry.setName(ReflectionFactor.ClassNameNetwork.APPLOVIN.VALUE);
      adapterEntry.setPackages(ReflectionFactor.ClassNameNetwork.APPLOVIN.name().toLowerCase(Locale.ROOT));
      adapterEntry.setVersion("11.9.0.3");                                         // version
// add
      adaptedMap.put(AL_TAG, adapterEntry);


      AdapterEntry adapterEntryMax = new AdapterEntry();
      adapterEntryMax.setName(ReflectionFactor.ClassNameNetwork.APPLOVINMAX.VALUE);
      // Both entries take their package name from the lower-cased APPLOVIN enum name, so the MAX
      // entry shares the package of the plain entry.
      adapterEntryMax.setPackages(ReflectionFactor.ClassNameNetwork.APPLOVIN.name().toLowerCase(Locale.ROOT));
      adapterEntryMax.setVersion("11.9.0.3");                  // version
// add
      adaptedMap.put(ALM_TAG, adapterEntryMax);


   }

   @Override
   protected String getSdkVersion() {
      // The reported SDK version is read from the plain entry, and requireNonNull throws if init
      // has not yet put that entry in the map.
      return Objects.requireNonNull(adaptedMap.get(AL_TAG)).getVersion();
   }
}
