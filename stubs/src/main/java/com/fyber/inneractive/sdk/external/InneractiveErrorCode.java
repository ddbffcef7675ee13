package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveErrorCode (Fyber / Inneractive SDK): why a request failed. */
public enum InneractiveErrorCode {
    NO_FILL,
    SDK_NOT_INITIALIZED
}
