package com.criteo.publisher.advancednative;

import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.NativeAdUnit;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for Criteo's CriteoNativeLoader (Criteo Publisher SDK): loads native ads for one ad
 * unit and hands each to the listener, to be rendered through the given renderer.
 */
public class CriteoNativeLoader {
    private final NativeAdUnit adUnit;
    private final CriteoNativeAdListener listener;
    private final CriteoNativeRenderer renderer;

    public CriteoNativeLoader(NativeAdUnit adUnit, CriteoNativeAdListener listener, CriteoNativeRenderer renderer) {
        this.adUnit = adUnit;
        this.listener = listener;
        this.renderer = renderer;
    }

    public void loadAd() {
        Criteo.bid(adUnit, new Criteo.Bid() {
            @Override
            public void onBid() {
                String id = adUnit.getAdUnitId();
                try {
                    // Every asset is a fixed text or a URL built from the ad unit id, where the
                    // Criteo SDK takes them from the bid's response.
                    listener.onAdReceived(new CriteoNativeAd("Criteo " + id, "Native ad of ad unit " + id, "Shop now",
                            new CriteoMedia(new URL("https://cdn.example/criteo/native/" + id + "/product.png")),
                            new CriteoMedia(new URL("https://cdn.example/criteo/native/" + id + "/logo.png")),
                            renderer, listener));
                } catch (MalformedURLException e) {
                    listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_INVALID_REQUEST);
                }
            }

            @Override
            public void onNoBid(CriteoErrorCode code) {
                listener.onAdFailedToReceive(code);
            }
        });
    }
}
