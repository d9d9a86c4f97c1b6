/*
 * Six string fields and a list of PRESCRIPTIONSECREEREPRESCR items, with accessors, equals,
 * hashCode and toString generated by @Data.
 */
package com.raltafen.clm.eprescription.v2.input;

import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;

import java.util.List;

import lombok.Data;

@Data
public class SeCrePrescriptionData {
    private String prenom;
    private String dateNai;
    private String poids;
    private String taille;
    private String specialitePrescripteur;
    private String nomExecutant;
    private List<PRESCRIPTIONSECREEREPRESCR> prescriptions;
}
