/*
 * Converts between the prescription data held in a QR code and the service's request objects. The
 * first method wraps the QR input into a version part and a data part, which are serialised as the
 * code's JSON content. The second method turns that data part back into a consultation request.
 * Each field is copied across as it is, with no checks.
 */
package com.raltafen.clm.eprescription.v2.qrcode;

import com.raltafen.clm.eprescription.v2.input.QrCodeData;
import com.raltafen.clm.eprescription.v2.input.SeConPrescriptionData;

import ir.conseprescr.v2.ACTEURDESANTESECONSEPRESCR;
import ir.conseprescr.v2.IDENTIFIANTSECONSEPRESCR;
import ir.conseprescr.v2.PRESCRIPTIONSECONSEPRESCR;

public class EPUFormatter {
    /** Version du contenu du QR code (S.V). */
    public static final int VERSION = 1;

    /**
     * The version is always VERSION, so each code made here carries S.V = 1; the rules test
     * expects a content with V = 2 to be refused when decoded.
     */
    public EPUWrapSchema convertToEPUWrapSchema(QrCodeData data) {
        return EPUWrapSchema.builder()
                .s(EPUVersionSchema.builder().v(VERSION).build())
                .d(EPUDataSchema.builder()
                        .n(data.getIdentifiantPrescription())
                        .i(data.getIdentifiantPrescripteur())
                        .t(data.getTypeIdentifiantPrescripteur())
                        .r(data.getIdentifiantRPPS())
                        .build())
                .build();
    }

    public SeConPrescriptionData convertToSeConPrescriptionData(EPUDataSchema data) {
        PRESCRIPTIONSECONSEPRESCR prescription = new PRESCRIPTIONSECONSEPRESCR();
        prescription.setNumero(data.getN());

        IDENTIFIANTSECONSEPRESCR identifiant = new IDENTIFIANTSECONSEPRESCR();
        identifiant.setValue(data.getI());
        // T, the identifier type, goes into the identifier's R attribute. This identifier is the
        // only one added to the actor.
        identifiant.setR(data.getT());

        ACTEURDESANTESECONSEPRESCR acteur = new ACTEURDESANTESECONSEPRESCR();
        acteur.getIdentifiant().add(identifiant);
        acteur.setIdentifiantRPPS(data.getR());

        SeConPrescriptionData result = new SeConPrescriptionData();
        result.setPrescription(prescription);
        result.setActeurdesante(acteur);
        return result;
    }
}
