/*
 * Each constant carries a code returned by getValue. Only PREPARATION_MAGISTRALE's code, PM,
 * differs from its name.
 */
package com.raltafen.clm.eprescription.v2.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TypesElementPrescrit {
    CIP("CIP"), DC("DC"), PREPARATION_MAGISTRALE("PM");

    private final String value;
}
