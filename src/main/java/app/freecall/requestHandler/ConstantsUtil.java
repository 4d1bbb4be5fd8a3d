package app.freecall.requestHandler;

/**
 * A compile-time constant, so callers inline it and must be rebuilt when it changes.
 */
public class ConstantsUtil {

    /**
     * It contains the name of the build.
     */
    public static final String BUILD_NAME = "production";

}
