/*
 * Receives whether SDK initialisation succeeded.
 */
package ad.helper.openbidding.initialize;

@SuppressWarnings("ALL")
public interface BidmadInitializeListener {
    void onInitialized(boolean isSuccess);
}
