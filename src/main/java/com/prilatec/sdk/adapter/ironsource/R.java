package com.prilatec.sdk.adapter.ironsource;

public final class R {
    private R() {
    }
}
