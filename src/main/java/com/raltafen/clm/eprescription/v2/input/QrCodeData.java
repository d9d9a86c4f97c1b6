/*
 * Holds the four strings that QrCodeService.checkQrCodeData validates, and Lombok generates their
 * accessors.
 */
package com.raltafen.clm.eprescription.v2.input;

import lombok.Data;

@Data
public class QrCodeData {
    private String identifiantPrescription;
    private String identifiantPrescripteur;
    private String typeIdentifiantPrescripteur;
    private String identifiantRPPS;
}
