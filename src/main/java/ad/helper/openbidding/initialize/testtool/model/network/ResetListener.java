/*
 * Callback type a BaseFragment keeps to ask its activity for a reset, passing itself as the page
 * to replace.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import ad.helper.openbidding.initialize.testtool.view.BaseFragment;

/**
 * Asks the hosting activity to replace the given page with a fresh one.
 */
public interface ResetListener {
    void onReset(BaseFragment fragment);
}
