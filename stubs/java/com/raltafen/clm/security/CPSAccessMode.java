// Stand-in for the maker's CLM framework (not served by any registry): how the CPS card is reached.
package com.raltafen.clm.security;

public enum CPSAccessMode {
    STANDARD,
    PIN_CODE
}
