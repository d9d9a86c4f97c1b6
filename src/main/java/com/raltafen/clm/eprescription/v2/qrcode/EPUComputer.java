/*
 * Parses QR-code JSON into EPUWrapSchema through one ObjectMapper per instance, and reports every
 * failure as EPrescriptionException with code PR_C_LECT.
 */
package com.raltafen.clm.eprescription.v2.qrcode;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EPUComputer {
    private final ObjectMapper om = new ObjectMapper();

    public EPUWrapSchema deserialize(String content) throws EPrescriptionException {
        EPUWrapSchema wrapSchema;
        try {
            wrapSchema = om.readValue(content, EPUWrapSchema.class);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new EPrescriptionException("PR_C_LECT", e.getMessage());
        }
        // The JSON literal null makes readValue return null, and a wrap without D has nothing to
        // decode, so both cases are refused.
        if (wrapSchema == null || wrapSchema.getD() == null) {
            throw new EPrescriptionException("PR_C_LECT", "ligne D absente");
        }
        return wrapSchema;
    }
}
