/*
 * Shared setup for the client tests. Before the tests of each subclass it publishes a JAX-WS
 * endpoint on a free local port and takes the client from its factory. Before every test it resets
 * the CPS access mode and runs init again with the example parameters pointed at that endpoint, so
 * a test that re-inits elsewhere does not affect the next one. The helpers build requests from the
 * JSON files under example/, which are read relative to the working directory.
 */
package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.eprescription.v2.input.SeConPrescriptionData;
import com.raltafen.clm.eprescription.v2.input.SeCrePrescriptionData;
import com.raltafen.clm.security.CPSAccessMode;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.cnamts.webservice.v2.ServiceAccueilEPrescriptionServer;

import jakarta.xml.ws.Endpoint;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** The client from its factory, initialised with the example's parameters against the stand-in service. */
abstract class StandInServiceTest {

    static final String CARD = "stubs/cps-medecin.properties";
    static String url;
    static Endpoint server;
    static EPrescriptionClient client;
    final ObjectMapper mapper = new ObjectMapper();

    @BeforeAll
    static void startServer() throws IOException {
        // The card property is set before the client is created; the rules test shows it is read
        // again later.
        System.setProperty("clm.cps.card", CARD);
        url = "http://localhost:" + freePort() + "/eprescription/v2";
        server = Endpoint.publish(url, new ServiceAccueilEPrescriptionServer());
        client = EPrescriptionClient.Factory.getInstance();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void init() throws CNAMException {
        CNAMContextHolder.currentSecurityContext().setCpsAccessMode(CPSAccessMode.STANDARD);
        client.init(params(url));
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket is closed on return, leaving the
        // port free for the endpoint.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Map<String, String> params(String prefixUrl) {
        Properties properties = new Properties();
        try (Reader reader = new FileReader("example/client.properties")) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A HashMap, so that callers can add keys or set null values before init.
        Map<String, String> params = new HashMap<>();
        properties.stringPropertyNames().forEach(key -> params.put(key, properties.getProperty(key)));
        // Set after loading the file, so this URL always replaces any URL in the file.
        params.put(EPrescriptionParameters.EPRESCRIPTION_SERVER_URL, prefixUrl);
        return params;
    }

    static String registerJson() throws IOException {
        return Files.readString(Path.of("example/register.json"));
    }

    SeCrePrescriptionData prescription() throws IOException {
        return mapper.readValue(registerJson(), SeCrePrescriptionData.class);
    }

    String register() throws IOException {
        return client.registerEprescription(prescription()).getNumero();
    }

    /**
     * The prescriber matches qrCodeData in the client test, so consultations by number and by QR
     * code are made by the same prescriber.
     */
    static String consultJson(String numero) {
        return "{\"prescription\":{\"numero\":\"" + numero + "\"},\"acteurdesante\":{\"identifiant\":"
                + "[{\"value\":\"123456789\",\"r\":\"AM\"}],\"identifiantRPPS\":\"10000000000\"}}";
    }

    SeConPrescriptionData consultation(String numero) throws IOException {
        return mapper.readValue(consultJson(numero), SeConPrescriptionData.class);
    }
}
