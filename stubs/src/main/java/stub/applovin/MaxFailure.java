/* Stand-in for the AppLovin MAX SDK's errors (MaxError): a code and message from the stand-in service. */
package stub.applovin;

import com.applovin.mediation.MaxError;

/**
 * Unlike the SDK's MaxError, this carries no mediated-network error or waterfall.
 */
public final class MaxFailure implements MaxError {
    /** A show asked for while no ad is loaded. */
    public static final int NOT_READY = -24;

    private final int code;
    private final String message;

    public MaxFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
