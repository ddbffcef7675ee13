// Stand-in for the Unity Ads SDK: com.unity3d.services.banners.BannerErrorCode.
package com.unity3d.services.banners;

public enum BannerErrorCode { NATIVE_ERROR, NO_FILL }
