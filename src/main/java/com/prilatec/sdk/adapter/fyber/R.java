package com.prilatec.sdk.adapter.fyber;

public final class R {
    private R() {
    }
}
