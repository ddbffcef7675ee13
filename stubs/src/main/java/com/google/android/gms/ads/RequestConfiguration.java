// Stand-in for Google Mobile Ads: com.google.android.gms.ads.RequestConfiguration (test devices, child-directed tag).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final List<String> testDeviceIds;
    private final int tagForChildDirectedTreatment;

    private RequestConfiguration(List<String> testDeviceIds, int tag) {
        this.testDeviceIds = testDeviceIds;
        this.tagForChildDirectedTreatment = tag;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(testDeviceIds);
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public Builder toBuilder() {
        return new Builder().setTestDeviceIds(testDeviceIds).setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
    }

    /**
     * Only test devices and the child-directed tag here, while the SDK's builder also sets the
     * under-age-of-consent tag and the max ad content rating.
     */
    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();
        private int tag = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tag = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds, tag);
        }
    }
}
