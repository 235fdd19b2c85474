package app.payment;

/**
 * Deciphers a pair of chars of a hidden string in place (DashboardFragment.decodeText). The hidden
 * strings are kept undecoded here: this helper has only what compiles, and leaves the pair as it is.
 */
public final class CharPairCipher {

    private CharPairCipher() {
    }

    public static void decrypt(char[] pair, char key1, char key2, char key3, char key4) {
    }
}
