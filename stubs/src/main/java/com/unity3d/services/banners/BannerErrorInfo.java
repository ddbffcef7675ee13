// Stand-in for the Unity Ads SDK: com.unity3d.services.banners.BannerErrorInfo, why a banner did not load.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorMessage;
    public BannerErrorCode errorCode;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
