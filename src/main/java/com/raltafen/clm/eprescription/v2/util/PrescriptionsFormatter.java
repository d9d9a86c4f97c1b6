/*
 * Maps service input objects onto the generated request types for search and consultation. Search
 * copies each filter field by field, while consultation carries over only the prescription and
 * health actor objects.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.input.SeConPrescriptionData;
import com.raltafen.clm.eprescription.v2.input.SeRechPrescriptionData;

import ir.conseprescr.v2.SECONSEPRESCRSECONSEPRESCR;
import ir.recheprescr.v2.ObjectFactory;
import ir.recheprescr.v2.SERECHEPRESCRSERECHEPRESCR;

import org.apache.commons.lang3.StringUtils;

public class PrescriptionsFormatter {

    /**
     * Type, date ranges, INS fields, rank and prescriber are copied as given, even when null or
     * blank.
     */
    public SERECHEPRESCRSERECHEPRESCR convertToSearchXml(SeRechPrescriptionData request) {
        SERECHEPRESCRSERECHEPRESCR soapRequest = new ObjectFactory().createSERECHEPRESCRSERECHEPRESCR();
        soapRequest.setTypePrescription(request.getTypePrescription());

        // Sub-type, NumNIROD, NumNIR and birth date go to their setters only when non-blank, so
        // blank input never reaches those setters.
        String sousType = request.getSousType();
        if (StringUtils.isNotBlank(sousType)) {
            soapRequest.setSousType(sousType);
        }

        soapRequest.setDatePrescriptionDebut(request.getDatePrescriptionDebut());
        soapRequest.setDatePrescriptionFin(request.getDatePrescriptionFin());
        soapRequest.setDateExecutionDebut(request.getDateExecutionDebut());
        soapRequest.setDateExecutionFin(request.getDateExecutionFin());
        soapRequest.setDateModificationDebut(request.getDateModificationDebut());
        soapRequest.setDateModificationFin(request.getDateModificationFin());

        soapRequest.setMatriculeINS(request.getMatriculeINS());
        soapRequest.setDateNaiINS(request.getDateNaiINS());

        String numNIROD = request.getNumNIROD();
        if (StringUtils.isNotBlank(numNIROD)) {
            soapRequest.setNumNIROD(numNIROD);
        }

        String numNIR = request.getNumNIR();
        if (StringUtils.isNotBlank(numNIR)) {
            soapRequest.setNumNIR(numNIR);
        }

        String dateNai = request.getDateNai();
        if (StringUtils.isNotBlank(dateNai)) {
            soapRequest.setDateNai(dateNai);
        }

        soapRequest.setRang(request.getRang());
        soapRequest.setPRESCRIPTEUR(request.getPrescripteur());

        return soapRequest;
    }

    /**
     * Passes the request's prescription and health actor objects straight to the setters without
     * checking any field, so callers such as ConsulterEprescrService validate first.
     */
    public SECONSEPRESCRSECONSEPRESCR convertToConsultXml(SeConPrescriptionData request) {
        SECONSEPRESCRSECONSEPRESCR soapRequest = new SECONSEPRESCRSECONSEPRESCR();
        soapRequest.setPRESCRIPTION(request.getPrescription());
        soapRequest.setACTEURDESANTE(request.getActeurdesante());

        return soapRequest;
    }
}
