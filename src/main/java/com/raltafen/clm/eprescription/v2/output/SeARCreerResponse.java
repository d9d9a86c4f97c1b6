/*
 * Adds numero, which is set from the creation answer, plus two further strings to the inherited
 * error fields. equals and toString include the superclass.
 */
package com.raltafen.clm.eprescription.v2.output;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SeARCreerResponse extends ErrorResult {
    private String numero;
    private String DH_REQUETE;
    private String DH_REPONSE;
}
