package com.prilatec.sdk.adapter.admob;

public final class R {
    private R() {
    }
}
