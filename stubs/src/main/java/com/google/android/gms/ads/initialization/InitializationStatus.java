// Stand-in for Google Mobile Ads: com.google.android.gms.ads.initialization.InitializationStatus (the type only).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
