/*
 * Covers the refusals and failure mappings behind the client methods. Bad init parameters throw a
 * CNAMException carrying a code. Bad prescriptions come back as a response with an error code and
 * no number. Network failures and SOAP faults map to PR_WS_* codes, and unreadable QR content
 * gives PR_C_* codes. Two tests point the client at another URL; the base class re-runs init
 * before every test, so later tests still reach the shared endpoint.
 */
package com.raltafen.clm.eprescription.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.eprescription.v2.input.SeCrePrescriptionData;
import com.raltafen.clm.eprescription.v2.output.SeARConsulterResponse;
import com.raltafen.clm.eprescription.v2.output.SeARCreerResponse;

import fr.cnamts.webservice.v2.ServiceAccueilEPrescriptionServer;

import ir.ar_conseprescr.v2.SEARCONSEPRESCRSEARCONSEPRESCR;
import ir.conseprescr.v2.SECONSEPRESCRSECONSEPRESCR;
import ir.e_prescr.v2.LIGMEDICAMENTEUXSECREEREPRESCR;

import jakarta.xml.ws.Endpoint;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import siram.lps.ctxlps.v2.ContexteLPS;

/** The rules and error paths that the client's methods rest on. */
class EPrescriptionRulesTest extends StandInServiceTest {

    @Test
    void initRefusesInvalidParameters() {
        // A URL that is only a space is refused, not just a missing one.
        assertEquals("EPRESCRIPTION_CLIENT_001", initError(EPrescriptionParameters.EPRESCRIPTION_SERVER_URL, " "));
        assertEquals("EPRESCRIPTION_CLIENT_012", initError("porteur.caracteristiquesNationales.identifiantNational.value", null));
        // A non-null identifier can also be refused, and it gets a different code from the null
        // case above.
        assertEquals("EPRESCRIPTION_CLIENT_027", initError("porteur.caracteristiquesNationales.identifiantNational.value", "199999999"));
        assertEquals("CNAM_PARAM_001", initError("identifiant.facturation", "12345"));
        assertEquals("CNAM_PARAM_002", initError("apCV.token", "pas-un-jeton"));
        assertEquals("CNAM_PARAM_003", initError("contexteLPS.LPS.versionCommerciale", null));
    }

    /**
     * Starts from a fresh copy of the example parameters and overrides one key. A null value stays
     * in the map as a null entry instead of removing the key. assertThrows fails the test if init
     * does not throw, and otherwise hands back the exception whose code is returned.
     */
    private String initError(String key, String value) {
        Map<String, String> params = params(url);
        params.put(key, value);
        return assertThrows(CNAMException.class, () -> client.init(params)).getErrorCode();
    }

    @Test
    void registerChecksThePrescriptionBeforeSendingIt() throws Exception {
        // Each case changes a single field of a fresh example prescription. A missing patient
        // first name and a missing specialty give the same code.
        assertEquals("EPRESCRIPTION_CLIENT_012", registerError(data -> data.setPrenom(null)));
        assertEquals("EPRESCRIPTION_CLIENT_011", registerError(data -> data.setDateNai("01/01/1980")));
        assertEquals("EPRESCRIPTION_CLIENT_014", registerError(data -> data.getPrescriptions().get(0).setType("DENTAIRE")));
        // Adding the same prescription object a second time makes a duplicate, which is refused
        // with its own code.
        assertEquals("EPRESCRIPTION_CLIENT_029", registerError(data -> data.getPrescriptions().add(data.getPrescriptions().get(0))));
        // Setting either the non-substitution flag or the reason alone on the example line gives
        // code 023.
        assertEquals("EPRESCRIPTION_CLIENT_023", registerError(data -> line(data).setEstNonSub(true)));
        assertEquals("EPRESCRIPTION_CLIENT_023", registerError(data -> line(data).setMotifNonSub("allergie")));
        // A six-digit CIP gives 013, the same code as the too-short QR number in
        // createQrCodeRefusesIncompleteData.
        assertEquals("EPRESCRIPTION_CLIENT_013", registerError(data -> line(data).setCIP("340093")));
        assertEquals("EPRESCRIPTION_CLIENT_012", registerError(data -> line(data).setSpecialite(null)));
    }

    @Test
    void registerIsForPhysiciansOnly() throws Exception {
        // A temporary card file declaring profession code 60 replaces the usual card. The client
        // was built before this change, so the test also shows that the card is read at register
        // time.
        Path card = Files.createTempFile("cps-infirmier", ".properties");
        Files.writeString(card, "codeProfessionPS=60\n");
        System.setProperty("clm.cps.card", card.toString());
        try {
            assertEquals("EPRESCRIPTION_CLIENT_018", registerError(data -> { }));
        } finally {
            // Restored in finally so that later tests read the usual card even when the assertion
            // fails.
            System.setProperty("clm.cps.card", CARD);
        }
    }

    private static LIGMEDICAMENTEUXSECREEREPRESCR line(SeCrePrescriptionData data) {
        return data.getPrescriptions().get(0).getCONTENUPRESCRIPTION().getLIGMEDICAMENTEUX().get(0);
    }

    /**
     * Validation failures are returned in the response rather than thrown, and the response must
     * carry no number.
     */
    private String registerError(Consumer<SeCrePrescriptionData> change) throws Exception {
        SeCrePrescriptionData data = prescription();
        change.accept(data);
        SeARCreerResponse response = client.registerEprescription(data);
        assertNull(response.getNumero());
        return response.getErreurCode();
    }

    /**
     * Registers once, then submits a new prescription under the same number; success with a
     * different 18-character number shows that the client took a new number and sent again.
     */
    @Test
    void registerRetriesOnceWithANewNumberWhenTheNumberIsTaken() throws Exception {
        String numero = register();
        SeCrePrescriptionData again = prescription();
        again.getPrescriptions().get(0).setNumero(numero);

        SeARCreerResponse response = client.registerEprescription(again);

        assertNull(response.getErreurCode(), response.getErreurMessage());
        assertNotEquals(numero, response.getNumero());
        assertEquals(18, response.getNumero().length());
    }

    @Test
    void consultReportsAnUnknownNumber() throws Exception {
        SeARConsulterResponse response = client.consultEprescription(consultation("000000000000000000"));

        // The service answers with a business error, not a fault: general code PR_WS_C_ERR with
        // detail ER_AMTF_04, and no prescription.
        assertEquals("PR_WS_C_ERR", response.getErreurCode());
        assertEquals("ER_AMTF_04", response.getErreurDetailCode());
        assertNull(response.getPrescription());
    }

    @Test
    void anUnreachableServiceGivesTheServiceErrorCode() throws Exception {
        // freePort returns a port with nothing listening on it, so every call fails to connect;
        // consult and register report different codes.
        client.init(params("http://localhost:" + freePort() + "/eprescription/v2"));

        assertEquals("PR_WS_C", client.consultEprescription(consultation("000000000000000000")).getErreurCode());
        assertEquals("PR_WS_E", client.registerEprescription(prescription()).getErreurCode());
    }

    @Test
    void aSoapFaultGivesItsCodeAndStringAsDetail() throws Exception {
        String failing = "http://localhost:" + freePort() + "/eprescription/v2";
        // A second endpoint whose consult operation throws; JAX-WS sends the exception back as a
        // SOAP fault, which the client is expected to report as PR_WS_C, with the fault code and
        // fault string as detail.
        Endpoint endpoint = Endpoint.publish(failing, new ServiceAccueilEPrescriptionServer() {
            @Override
            public SEARCONSEPRESCRSEARCONSEPRESCR consulterEPrescription(SECONSEPRESCRSECONSEPRESCR body,
                    String securite, ContexteLPS contexteLPS, String trace) {
                throw new IllegalStateException("service indisponible");
            }
        });
        try {
            client.init(params(failing));
            SeARConsulterResponse response = client.consultEprescription(consultation("000000000000000000"));

            assertEquals("PR_WS_C", response.getErreurCode());
            assertEquals("soap:Server", response.getErreurDetailCode());
            assertEquals("service indisponible", response.getErreurDetailLabel());
        } finally {
            // Stopped in finally so that the port is released even when an assertion fails.
            endpoint.stop();
        }
    }

    @Test
    void unreadableQrCodeContentIsReportedWithoutConsulting() {
        // Text that is not JSON, and JSON without a D part, both give PR_C_LECT. Version 2 gives
        // PR_C_VER, because codes are made with EPUFormatter.VERSION = 1.
        assertEquals("PR_C_LECT", client.decodeQrCode("e-prescription").getErreurCode());
        assertEquals("PR_C_LECT", client.decodeQrCode("{\"S\":{\"V\":1}}").getErreurCode());
        assertEquals("PR_C_VER", client.decodeQrCode("{\"S\":{\"V\":2},\"D\":{\"N\":\"0B6R2Y3K00Q5M1D7F2\"}}").getErreurCode());
        // The string variant reports the same error as JSON holding an erreurCode field.
        assertTrue(client.decodeQrCodeToString("e-prescription").contains("\"erreurCode\":\"PR_C_LECT\""));
    }

    @Test
    void createQrCodeRefusesIncompleteData() {
        // Unlike decoding, creation throws EPrescriptionException; an 8-character number gets code
        // 013.
        EPrescriptionException error = assertThrows(EPrescriptionException.class,
                () -> client.createQrCode(EPrescriptionClientTest.qrCodeData("0B6R2Y3K"), null, null));
        assertEquals("EPRESCRIPTION_CLIENT_013", error.getErrorCode());
    }

    @Test
    void encryptBase64ContentReportsABadCertificate() {
        // Errors come back inside the returned JSON text, which starts with the erreurCode field,
        // instead of being thrown.
        assertTrue(client.encryptBase64Content("Y29udGVudQ==", "Y2VydGlmaWNhdA==")
                .startsWith("{\"erreurCode\":\"EPRESCRIPTION_CLIENT_026\""));
    }
}
