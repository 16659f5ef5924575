/**
 * Holder for position and size values.
 */
public final class Bounds {

    /** Shared counter */
    static int counter = 0;

    /** X position */
    int left = 0;

    /** Y position */
    int top = 0;

    /** Width */
    int width = 0;

    /** Height */
    int height = 0;

    /** Margin/spacing */
    int margin = 0;
}
