// Stand-in for the maker's CLM framework (not served by any registry): holds the one context of the process.
package com.raltafen.clm.cnam.core;

import com.raltafen.clm.security.CLMSecurityContext;

public final class CNAMContextHolder {

    private static final CNAMContext CONTEXT = new CNAMContext();

    private CNAMContextHolder() {
    }

    public static CNAMContext currentContext() {
        return CONTEXT;
    }

    public static CLMSecurityContext currentSecurityContext() {
        return CONTEXT.getSecurityContext();
    }
}
