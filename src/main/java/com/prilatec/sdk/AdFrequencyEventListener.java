/*
 * Callback telling whether ads are now blocked (true) or showable (false).
 */
package com.prilatec.sdk;

public interface AdFrequencyEventListener {
    void onChanged(boolean isAdBlock);
}
