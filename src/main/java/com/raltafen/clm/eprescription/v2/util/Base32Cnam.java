/*
 * Writes a long in base 32 over ALPHABET, most significant digit first. The do-while turns 0 into
 * "0", and 1000 = 31·32 + 8 becomes "Z8".
 */
package com.raltafen.clm.eprescription.v2.util;

public final class Base32Cnam {
    private static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    private Base32Cnam() {
    }

    public static String encode(long value) {
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(ALPHABET.charAt((int) (value % 32)));
            value /= 32;
        } while (value > 0);
        return sb.reverse().toString();
    }
}
