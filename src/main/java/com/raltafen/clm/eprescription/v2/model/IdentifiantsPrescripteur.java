/*
 * Two constants, AM and FINESS, the identifier types named for QR-code field T.
 */
package com.raltafen.clm.eprescription.v2.model;

public enum IdentifiantsPrescripteur {
    AM, FINESS
}
