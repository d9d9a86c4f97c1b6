/*
 * Checks for the QR-code flow, each throwing EPrescriptionException: input fields, the S version
 * of a parsed wrap, and serialized length.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.raltafen.clm.eprescription.v2.input.QrCodeData;
import com.raltafen.clm.eprescription.v2.qrcode.EPUFormatter;
import com.raltafen.clm.eprescription.v2.qrcode.EPUWrapSchema;
import com.raltafen.clm.eprescription.v2.qrcode.QrcodeGenerator;

public class QrCodeService extends EPrescriptionAbstractService {
    /**
     * Null checks on all four fields run before the fixed lengths 18, 9 and 11 are checked. The
     * type field is only passed to checkIdentifiants.
     */
    public void checkQrCodeData(QrCodeData data) throws EPrescriptionException {
        checkNull(data.getIdentifiantPrescription(), "numéro de prescription");
        checkNull(data.getIdentifiantPrescripteur(), "identifiant du prescripteur");
        checkNull(data.getTypeIdentifiantPrescripteur(), "type d'identifiant du prescripteur");
        checkNull(data.getIdentifiantRPPS(), "rpps du prescripteur");

        checkStaticSize(data.getIdentifiantPrescription(), 18, "numéro de prescription");
        checkStaticSize(data.getIdentifiantPrescripteur(), 9, "identifiant du prescripteur");
        checkStaticSize(data.getIdentifiantRPPS(), 11, "rpps du prescripteur");

        checkIdentifiants(data.getTypeIdentifiantPrescripteur());
    }

    public void checkVersion(EPUWrapSchema wrapSchema) throws EPrescriptionException {
        Integer version = wrapSchema.getS() != null ? wrapSchema.getS().getV() : null;
        // A missing S part leaves version null, which never equals EPUFormatter.VERSION, so it is
        // reported as PR_C_VER with the message "null".
        if (!Integer.valueOf(EPUFormatter.VERSION).equals(version)) {
            throw new EPrescriptionException("PR_C_VER", String.valueOf(version));
        }
    }

    public void checkSize(EPUWrapSchema wrapSchema) throws EPrescriptionException {
        // The limit applies to the length in chars of the text from
        // PrescriptionsComputer.serialize, so a text exactly EPU_MAX_SIZE long still passes.
        if (new PrescriptionsComputer().serialize(wrapSchema).length() > QrcodeGenerator.EPU_MAX_SIZE) {
            throw new EPrescriptionException("PR_C_MAX");
        }
    }
}
