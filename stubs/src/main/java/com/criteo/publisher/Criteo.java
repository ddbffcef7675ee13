package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.criteo.publisher.model.AdUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Criteo's Criteo (Criteo Publisher SDK): the SDK started for a publisher id with the
 * ad units the app will load. Starting without a publisher id throws, as the SDK refuses it.
 * Bids are answered on the main thread: before the SDK has started a request is invalid, an empty
 * ad unit id gets no fill, and anything else gets an ad.
 */
public class Criteo {
    private static volatile Criteo instance;

    private final Application application;
    private final String publisherId;
    private final List<AdUnit> adUnits;

    private Criteo(Builder builder) {
        application = builder.application;
        publisherId = builder.publisherId;
        adUnits = builder.adUnits;
    }

    /** Stand-in internal: the application the SDK was started with, or null before it started. */
    public static Application application() {
        Criteo criteo = instance;
        return criteo != null ? criteo.application : null;
    }

    /** Stand-in internal: answers a bid request for an ad unit. */
    public static void bid(final AdUnit adUnit, final Bid bid) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (instance == null) {
                bid.onNoBid(CriteoErrorCode.ERROR_CODE_INVALID_REQUEST);
            } else if (adUnit == null || TextUtils.isEmpty(adUnit.getAdUnitId())) {
                bid.onNoBid(CriteoErrorCode.ERROR_CODE_NO_FILL);
            } else {
                bid.onBid();
            }
        });
    }

    /** Stand-in internal: the answer to {@link #bid}. */
    public interface Bid {
        void onBid();

        void onNoBid(CriteoErrorCode code);
    }

    public static class Builder {
        private final Application application;
        private final String publisherId;
        private List<AdUnit> adUnits = new ArrayList<>();
        private boolean debugLogs;

        public Builder(Application application, String criteoPublisherId) {
            this.application = application;
            this.publisherId = criteoPublisherId;
        }

        /**
         * The list is kept but never used, unlike the Criteo SDK, which prefetches bids for these
         * ad units when it starts.
         */
        public Builder adUnits(List<AdUnit> adUnits) {
            this.adUnits = adUnits != null ? adUnits : new ArrayList<AdUnit>();
            return this;
        }

        /**
         * The flag is stored but never read, so this stub logs nothing either way, unlike the
         * Criteo SDK, which turns on its debug logging.
         */
        public Builder debugLogsEnabled(boolean enabled) {
            this.debugLogs = enabled;
            return this;
        }

        public Criteo init() {
            if (application == null) {
                throw new IllegalArgumentException("Application must not be null");
            }
            if (TextUtils.isEmpty(publisherId)) {
                throw new IllegalArgumentException("Criteo Publisher Id is required");
            }
            instance = new Criteo(this);
            return instance;
        }
    }
}
