/*
 * Builds the list of ad networks to show: one AdListItem per ReflectionFactor.ClassNameNetwork
 * constant, pairing the network's name and logo with the version and key of a registered adapter
 * of the same name, when one exists. Mapping runs on an io thread and items arrive on the Android
 * main thread.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;
import java.util.Iterator;

public class SupportNetworkManager {
    private Context mContext;

    public SupportNetworkManager(Context context) {
        mContext = context;
    }

    public Observable<AdListItem> supportAdsTask() {
        // Cold: nothing runs until subscription, and each subscription rescans adaptedMap.
        return Observable.fromIterable(EnumSet.allOf(ReflectionFactor.ClassNameNetwork.class))
                .map(network -> {
                    String adName = network.VALUE;
                    // The name is lowercased for the resource lookup; a name such as "Foo" looks
                    // for drawable "foo".
                    Drawable adlogo = mContext.getDrawable(getLogoDrawable(adName.toLowerCase()));
                    String adVersion = "";
                    String adNetworkKey = null;
                    boolean isSupport = false;
                    // The first adapter whose name equals the network name supplies version and
                    // key; with no match, the key stays null and version stays "".
                    for (String key : Adapter.adaptedMap.keySet()) {
                        if (Adapter.adaptedMap.get(key).getName().equals(adName)) {
                            adVersion = Adapter.adaptedMap.get(key).getVersion();
                            adNetworkKey = key;
                            isSupport = true;
                            break;
                        }
                    }
                    return new AdListItem(adlogo, adName, adNetworkKey, adVersion, isSupport);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private int getLogoDrawable(String adName) {
        String targetImage = adName.toLowerCase();
        // getIdentifier returns 0 when no drawable has that name, so the icon_close drawable is
        // used instead.
        int logoTarget = mContext.getResources().getIdentifier(targetImage, "drawable", mContext.getPackageName());
        if (logoTarget == 0) {
            logoTarget = mContext.getResources().getIdentifier("icon_close", "drawable", mContext.getPackageName());
        }
        return logoTarget;
    }
}
