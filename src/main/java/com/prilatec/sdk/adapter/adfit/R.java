package com.prilatec.sdk.adapter.adfit;

public final class R {

    /** Constructor **/
    private R() {

    }
}
