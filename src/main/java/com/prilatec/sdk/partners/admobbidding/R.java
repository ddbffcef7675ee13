package com.prilatec.sdk.partners.admobbidding;

public final class R {

	private R() {

	}

}
