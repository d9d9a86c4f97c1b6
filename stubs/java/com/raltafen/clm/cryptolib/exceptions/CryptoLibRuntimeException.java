// Stand-in for the maker's CLM framework (not served by any registry): the CPS card reader failed.
package com.raltafen.clm.cryptolib.exceptions;

public class CryptoLibRuntimeException extends RuntimeException {

    public CryptoLibRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
