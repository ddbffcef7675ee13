package com.criteo.publisher;

/** Stand-in for Criteo's CriteoErrorCode (Criteo Publisher SDK): why no ad came. */
public enum CriteoErrorCode {
    ERROR_CODE_NO_FILL,
    ERROR_CODE_INTERNAL_ERROR,
    ERROR_CODE_NETWORK_ERROR,
    ERROR_CODE_INVALID_REQUEST
}
