package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's ImpressionData (Fyber / Inneractive SDK): what an impression was for. */
public class ImpressionData {
    ImpressionData() {
    }
}
