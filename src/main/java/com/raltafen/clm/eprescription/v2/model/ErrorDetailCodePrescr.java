package com.raltafen.clm.eprescription.v2.model;

public enum ErrorDetailCodePrescr {
    /** Numéro de prescription déjà utilisé. */
    ER_AMTF_21;

    public String getName() {
        return name();
    }
}
