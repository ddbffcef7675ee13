package com.prilatec.sdk.adapter.pangle;

public final class R {

  private R() {
    // Constructor is not called
  }
}
