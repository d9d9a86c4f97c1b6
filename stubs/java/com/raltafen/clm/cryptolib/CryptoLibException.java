// Stand-in for the maker's CLM framework (not served by any registry): no CPS card could be read.
package com.raltafen.clm.cryptolib;

public class CryptoLibException extends Exception {

    public CryptoLibException(String message) {
        super(message);
    }
}
