package com.prilatec.sdk.adapter.applovin;

public final class R {
    private R() {
    }
}
