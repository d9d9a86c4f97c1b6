// Stand-in for the maker's CLM framework (not served by any registry): the card daemon could not answer.
package com.raltafen.clm.security;

public class CLMSecurityException extends Exception {

    public CLMSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
