/*
 * Search criteria that RechercherEprescrService checks for typePrescription, sousType and dateNai,
 * then passes whole to PrescriptionsFormatter.convertToSearchXml. Date ranges are
 * XMLGregorianCalendar pairs ending in Debut and Fin, while birth dates stay strings. @Data
 * generates the accessors.
 */
package com.raltafen.clm.eprescription.v2.input;

import ir.creerepresc.v2.PRESCRIPTEURSECREEREPRESCR;

import javax.xml.datatype.XMLGregorianCalendar;

import lombok.Data;

@Data
public class SeRechPrescriptionData {
    private String typePrescription;
    private String sousType;
    private XMLGregorianCalendar datePrescriptionDebut;
    private XMLGregorianCalendar datePrescriptionFin;
    private XMLGregorianCalendar dateExecutionDebut;
    private XMLGregorianCalendar dateExecutionFin;
    private XMLGregorianCalendar dateModificationDebut;
    private XMLGregorianCalendar dateModificationFin;
    private String matriculeINS;
    private String dateNaiINS;
    private String numNIROD;
    private String numNIR;
    private String dateNai;
    private String rang;
    private PRESCRIPTEURSECREEREPRESCR prescripteur;
}
