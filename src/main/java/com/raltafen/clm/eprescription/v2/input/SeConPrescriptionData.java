/*
 * Pairs a prescription with an acteurdesante value, both of generated ir.conseprescr.v2 types, and
 * @Data supplies the accessors.
 */
package com.raltafen.clm.eprescription.v2.input;

import ir.conseprescr.v2.ACTEURDESANTESECONSEPRESCR;
import ir.conseprescr.v2.PRESCRIPTIONSECONSEPRESCR;

import lombok.Data;

@Data
public class SeConPrescriptionData {
    private PRESCRIPTIONSECONSEPRESCR prescription;
    private ACTEURDESANTESECONSEPRESCR acteurdesante;
}
