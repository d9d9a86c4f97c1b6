/*
 * Validates search criteria, then hands the request to PrescriptionsFormatter to build the
 * SERECHEPRESCR object. Only typePrescription, sousType and dateNai are checked, so dates,
 * identifiers and prescripteur reach the formatter as given.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.raltafen.clm.eprescription.v2.input.SeRechPrescriptionData;

import ir.recheprescr.v2.SERECHEPRESCRSERECHEPRESCR;

public class RechercherEprescrService extends EPrescriptionAbstractService {
    public SERECHEPRESCRSERECHEPRESCR createRequest(SeRechPrescriptionData request) throws EPrescriptionException {
        checkNull(request.getTypePrescription(), "type de prescription");
        checkTypesPrescription(request.getTypePrescription());
        checkSousTypesPrescription(request.getSousType());
        checkDate(request.getDateNai());

        return new PrescriptionsFormatter().convertToSearchXml(request);
    }
}
