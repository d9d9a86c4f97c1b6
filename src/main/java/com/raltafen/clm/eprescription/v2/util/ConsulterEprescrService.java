/*
 * Validates a consultation request, then maps it through PrescriptionsFormatter into the generated
 * request type and sets its norm version from the caller's headers. Validation runs first, so
 * conversion only sees a request that passed every check.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.raltafen.clm.eprescription.v2.EPrescriptionParameters;
import com.raltafen.clm.eprescription.v2.input.SeConPrescriptionData;

import ir.conseprescr.v2.SECONSEPRESCRSECONSEPRESCR;

import java.util.Map;

public class ConsulterEprescrService extends EPrescriptionAbstractService {
    public SECONSEPRESCRSECONSEPRESCR createRequest(Map<String, String> headers, SeConPrescriptionData request) throws EPrescriptionException {
        // Any failed check throws EPrescriptionException before a request object is built.
        check(request);

        SECONSEPRESCRSECONSEPRESCR soapRequest = new PrescriptionsFormatter().convertToConsultXml(request);
        soapRequest.setVersionNorme(headers.get(EPrescriptionParameters.VERSION_NORME));

        return soapRequest;
    }

    /**
     * Each null check runs before the getter chain that dereferences it, so a missing part yields
     * a client error code instead of a NullPointerException; only the first identifier is
     * inspected.
     */
    private void check(SeConPrescriptionData request) throws EPrescriptionException {
        checkNull(request.getPrescription(), "prescription");
        checkNull(request.getPrescription().getNumero(), "numéro de prescription");
        checkNull(request.getActeurdesante(), "acteur de santé");
        checkList(request.getActeurdesante().getIdentifiant(), "identifiant du prescripteur");
        checkNull(request.getActeurdesante().getIdentifiant().get(0).getValue(), "identifiant du prescripteur");
        checkNull(request.getActeurdesante().getIdentifiant().get(0).getR(), "identifiant du prescripteur");
        checkNull(request.getActeurdesante().getIdentifiantRPPS(), "rpps du prescripteur");

        // Exact lengths apply only to non-blank values, which the checks above already ensure
        // here; for example, a 17-character numero fails against 18.
        checkStaticSize(request.getPrescription().getNumero(), 18, "numéro de prescription");
        checkStaticSize(request.getActeurdesante().getIdentifiant().get(0).getValue(), 9, "identifiant du prescripteur");
        checkStaticSize(request.getActeurdesante().getIdentifiantRPPS(), 11, "rpps du prescripteur");

        // A list with two or more identifiers is rejected, but only after the first one has
        // already passed validation.
        if (request.getActeurdesante().getIdentifiant().size() > 1) {
            // uniquement un seul identifiant pour le moment
            throw new EPrescriptionException("EPRESCRIPTION_CLIENT_020");
        }
        // verification des enum
        checkIdentifiants(request.getActeurdesante().getIdentifiant().get(0).getR());
    }


}
