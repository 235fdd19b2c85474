/*
 * Enumerates decode pixel-format choices, with PREFER_RGB_565 as the default.
 */
package app.payment;

public enum DecodeFormat {
    @Deprecated
    ALWAYS_ARGB_8888,
    PREFER_ARGB_8888,
    PREFER_RGB_565;
    
    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
