/*
 * Turns a numeric load error code into fixed text: codes 0 to 3 each have their own message, and
 * any other value, negative ones included, yields the code after a generic prefix, so 7 gives
 * "Unknown error code 7".
 */
package adutil;

/** A readable message for an ad network's load error code. */
public final class AdErrorMapper {
    private AdErrorMapper() {}

    public static String mapErrorCode(int code) {
        switch (code) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            default:
                return "Unknown error code " + code;
        }
    }
}
