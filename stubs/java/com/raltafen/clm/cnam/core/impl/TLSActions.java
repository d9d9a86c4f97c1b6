// Stand-in for the maker's CLM framework (not served by any registry): the e-prescription actions checked before a call.
package com.raltafen.clm.cnam.core.impl;

public enum TLSActions {
    EPU_ENREGISTER_EPRESCR,
    EPU_CONSULTER_EPRESCR,
    EPU_RECHERCHER_EPRESCR
}
