package com.prilatec.sdk.adapter.vungle;

public final class R {

    private R() {
    }
}
