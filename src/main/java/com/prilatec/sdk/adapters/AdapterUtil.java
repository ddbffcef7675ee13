/*
 * Builds adapter class names from ReflectionFactor constants and creates adapters reflectively.
 * getAdNetworkPath reads an entry that an adapter's init put in Adapter.adaptedMap. checkAdapter
 * probes networks by class name and emits an instance for each adapter class whose Context
 * constructor is found. A static string holds the adapter versions for other code to set and read.
 */
package com.prilatec.sdk.adapters;

import android.content.Context;

import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Class : AdapterUtil
 * 본 클래스는 파트너사 어댑터의 Class Name을 만들고 리플렉션으로 어댑터를 생성한다.
 */

public class AdapterUtil {

    public static final String ADAPTER_END_NAME = "Adapter";

    /**
     * For example, with adViewType "Reward" and a registered entry whose packages is "vungle" and
     * name is "Vungle", the result is the NETWORK_ADAPTER package followed by
     * ".vungle.RewardVungleAdapter".
     */
    public static String getAdNetworkPath(String adViewType, String nAdType) {

        // The entry is null for a key no adapter has registered, and the concatenation below then
        // throws NullPointerException.
        AdapterEntry adapterEntry = Adapter.adaptedMap.get(nAdType);

        return ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE + "." +
                        adapterEntry.getPackages() + "." +
                        adViewType +
                        adapterEntry.getName() +
                        ADAPTER_END_NAME;
    }

    public static Observable<Adapter> checkAdapter(Context context) {
        EnumSet<ReflectionFactor.ClassNameNetwork> enumSet = EnumSet.allOf(ReflectionFactor.ClassNameNetwork.class);
        enumSet.remove(ReflectionFactor.ClassNameNetwork.ADMANAGER);
        enumSet.remove(ReflectionFactor.ClassNameNetwork.APPLOVINMAX);
        enumSet.remove(ReflectionFactor.ClassNameNetwork.ADOP);

        return Observable.fromIterable(enumSet).flatMap(new Function<ReflectionFactor.ClassNameNetwork, ObservableSource<Adapter>>() {
            @Override
            public ObservableSource<Adapter> apply(ReflectionFactor.ClassNameNetwork classNameNetwork) throws Exception {

                StringBuffer className = new StringBuffer();
                className.append(ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE).append(".")
                        .append(classNameNetwork.name().toLowerCase(Locale.ROOT)).append(".")
                        .append(classNameNetwork.VALUE).append(ADAPTER_END_NAME);

                // defer delays the reflective lookup until subscription, and that subscription
                // runs on the io scheduler. Inner sources can therefore finish in any order.
                return Observable.defer(() -> {

                    Constructor constructor = Reflection.getConstructor(className.toString(), Context.class);

                    // A null constructor means the adapter class could not be resolved, so that
                    // network is skipped by emitting nothing.
                    if (constructor != null) {
                        try {
                            Reflection reflection = new Reflection();
                            Adapter adapterInstance = (Adapter) reflection.createInstance(constructor, context);

                            return Observable.just(adapterInstance);
                        } catch (Exception e) {
                            // A failed instantiation is emitted as an error, and flatMap then
                            // terminates the whole stream with it.
                            return Observable.error(e);
                        }
                    }

                    return Observable.empty();
                }).subscribeOn(Schedulers.io());

            }
        }).subscribeOn(Schedulers.io());
    }

    public static String getVersions() {
        return AdaptersVersion;
    }

    public static void setVersions(String versions) {
        AdaptersVersion = versions;
    }

    /**
     * Null until setVersions is called.
     */
    private static String AdaptersVersion;

}
