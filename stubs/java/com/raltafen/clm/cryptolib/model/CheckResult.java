// Stand-in for the maker's CLM framework (not served by any registry): result of a CPS card check.
package com.raltafen.clm.cryptolib.model;

public enum CheckResult {
    OK,
    KO
}
