/*
 * Declares the contract of the e-prescription client: registering, consulting and searching
 * prescriptions, building and decoding QR codes, registering with an injected file, encrypting
 * Base64 content and reading the CPS profession code. Most operations come in pairs, one taking
 * and returning typed input/output objects and one working on a String request and result. The
 * nested Factory hands out one shared implementation taken from the application context.
 */
package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.impl.CNAMFactoryImpl;
import com.raltafen.clm.eprescription.v2.input.QrCodeData;
import com.raltafen.clm.eprescription.v2.input.SeConPrescriptionData;
import com.raltafen.clm.eprescription.v2.input.SeCrePrescriptionData;
import com.raltafen.clm.eprescription.v2.input.SeRechPrescriptionData;
import com.raltafen.clm.eprescription.v2.output.SeARConsulterResponse;
import com.raltafen.clm.eprescription.v2.output.SeARCreerResponse;
import com.raltafen.clm.eprescription.v2.output.SeARRechercherResponse;

import java.io.IOException;
import java.util.Map;

public interface EPrescriptionClient {

  void init(Map<String, String> params) throws CNAMException;

   SeARCreerResponse registerEprescription(SeCrePrescriptionData seCrePrescriptionData);

  String registerEprescription(String request);

   SeARConsulterResponse consultEprescription(SeConPrescriptionData seConPrescriptionData);

   String consultEprescription(String request);

   SeARRechercherResponse searchEprescription(SeRechPrescriptionData seRechPrescriptionData);

   String searchEprescription(String request);

   /**
    * Only the QR code operations and getCPSProfessionCode declare EPrescriptionException; the
    * String form of createQrCode also declares IOException, and init declares CNAMException.
    */
   byte[] createQrCode(QrCodeData qrCodeData, Integer width, Integer height)
      throws EPrescriptionException;

   byte[] createQrCode(String request, Integer width, Integer height)
      throws EPrescriptionException, IOException;

   SeARConsulterResponse decodeQrCode(String content);

    String decodeQrCodeToString(String request);

   SeARCreerResponse registerEprescriptionWithInjection(
      SeCrePrescriptionData seCrePrescriptionData, String file);

   String registerEprescriptionWithInjection(String request, String file);

    String encryptBase64Content(String content, String publicKey);

   Integer getCPSProfessionCode(CNAMContext context) throws EPrescriptionException;

   Integer getCPSProfessionCode(CNAMContext context, String publicKey)
      throws EPrescriptionException;

  class Factory {
    private static EPrescriptionClient EPU_CLIENT = null;

    public static EPrescriptionClient getInstance() {
      // Lazy lookup: the first call fetches the bean named epu-client-v2.client and stores it in
      // the static field, and every later call returns that same instance without touching the
      // application context.
      if(EPU_CLIENT == null){
        EPU_CLIENT =
          (EPrescriptionClient) CNAMFactoryImpl.getApplicationContext().getBean("epu-client-v2.client");
      }
      return EPU_CLIENT;
    }
  }
}
