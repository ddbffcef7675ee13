package com.prilatec.sdk.adapter.unityads;

public final class R {
    private R() { /* no-op */ }
}
