/*
 * Runs each public client method once against the SOAP endpoint that the base class publishes:
 * search, register, consult, QR code creation and decoding, registration with an acknowledgement
 * file, CMS encryption and the CPS profession code. Tests that need a prescription the service
 * knows register one first and reuse its returned number. Most tests check both the typed call and
 * the overload that takes JSON text and returns text. QR images are checked by decoding the PNG
 * back with ZXing.
 */
package com.raltafen.clm.eprescription.v2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.eprescription.v2.input.QrCodeData;
import com.raltafen.clm.eprescription.v2.input.SeRechPrescriptionData;
import com.raltafen.clm.eprescription.v2.output.SeARConsulterResponse;
import com.raltafen.clm.eprescription.v2.output.SeARCreerResponse;
import com.raltafen.clm.eprescription.v2.output.SeARRechercherResponse;
import com.raltafen.clm.security.CPSAccessMode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** One test for each method of {@link EPrescriptionClient}, against the stand-in service. */
class EPrescriptionClientTest extends StandInServiceTest {

    /**
     * Init returns nothing to check, so this test runs a minimal search and looks in the outgoing
     * SOAP log for the LPS name and the identifier with its R attribute, which the test expects
     * init to have placed in the request.
     */
    @Test
    void initSetsUpThePortAtThePrefixUrlWithTheLpsContext() throws Exception {
        SeARRechercherResponse response = client.searchEprescription(
                mapper.readValue("{\"typePrescription\":\"BIOLOGIE\"}", SeRechPrescriptionData.class));

        // The second argument is only the failure message, so a failing run shows the service's
        // own error text.
        assertNull(response.getErreurCode(), response.getErreurMessage());
        assertTrue(response.getLogOut().contains("urn:lps:EXEMPLE:1.0"), response.getLogOut());
        assertTrue(response.getLogOut().contains("R=\"4\">IDAM0001<"), response.getLogOut());
    }

    @Test
    void registerNumbersAndSendsThePrescription() throws Exception {
        SeARCreerResponse response = client.registerEprescription(prescription());

        assertNull(response.getErreurCode(), response.getErreurMessage());
        // The number is expected to be 18 characters long and to appear in the outgoing message,
        // so it must have been sent and not only returned.
        assertEquals(18, response.getNumero().length());
        assertTrue(response.getLogOut().contains(response.getNumero()));
        // The JSON-text overload is parsed back as JSON and must carry a number of the same
        // length.
        assertEquals(18, mapper.readTree(client.registerEprescription(registerJson())).get("numero").asText().length());
    }

    @Test
    void consultAnswersTheRegisteredPrescription() throws Exception {
        String numero = register();

        SeARConsulterResponse response = client.consultEprescription(consultation(numero));

        assertEquals(numero, response.getPrescription().getNumero());
        assertEquals("Jean", response.getPatient().getPrenom());
        assertEquals(numero, mapper.readTree(client.consultEprescription(consultJson(numero)))
                .at("/prescription/numero").asText());
    }

    @Test
    void searchFindsTheRegisteredPrescription() throws Exception {
        String numero = register();
        // The file is read relative to the working directory, so the test must run from the
        // project root.
        String search = Files.readString(Path.of("example/search.json"));

        SeARRechercherResponse response = client.searchEprescription(mapper.readValue(search, SeRechPrescriptionData.class));

        // The answer may list more than one prescription, so the test only requires that one of
        // them carries the registered number.
        assertTrue(response.getPrescriptions().stream().map(PRESCRIPTIONSECREEREPRESCR::getNumero).anyMatch(numero::equals));
        assertTrue(client.searchEprescription(search).contains(numero));
    }

    @Test
    void createQrCodeEncodesThePrescriptionAndItsPrescriber() throws Exception {
        QrCodeData data = qrCodeData("0B6R2Y3K00Q5M1D7F2");

        // Null width and height select the default size that the PNG metadata is checked against
        // below.
        byte[] png = client.createQrCode(data, null, null);
        String content = readQrCode(png);

        // The content is compact JSON with S before D and the data fields in the order N, I, T, R,
        // as set by the schema classes' property order.
        assertEquals("{\"S\":{\"V\":1},\"D\":{\"N\":\"0B6R2Y3K00Q5M1D7F2\",\"I\":\"123456789\",\"T\":\"AM\",\"R\":\"10000000000\"}}", content);
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(png)));
        // In the standard ImageIO metadata tree, HorizontalPixelSize is millimetres per pixel, so
        // the expected value is about 300 / 401 = 0.748, within 0.001.
        IIOMetadataNode pixelSize = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0)
                .getAsTree("javax_imageio_1.0")).getElementsByTagName("HorizontalPixelSize").item(0);
        // 300 mm wide by default, drawn on (int) (34 * 300 / 25.4) = 401 pixels
        assertEquals(300.0 / 401, Double.parseDouble(pixelSize.getAttribute("value")), 0.001);
        // An explicit 40 by 40 size may change the image but not the text, so the JSON overload
        // must encode the same content.
        assertEquals(content, readQrCode(client.createQrCode(mapper.writeValueAsString(data), 40, 40)));
    }

    @Test
    void decodeQrCodeConsultsThePrescriptionItNames() throws Exception {
        String numero = register();
        // The QR code names a registered number, so decoding it leads to a consultation that the
        // service can answer.
        String content = readQrCode(client.createQrCode(qrCodeData(numero), null, null));

        assertEquals(numero, client.decodeQrCode(content).getPrescription().getNumero());
        assertEquals(numero, mapper.readTree(client.decodeQrCodeToString(content)).at("/prescription/numero").asText());
    }

    @Test
    void registerWithInjectionRegistersThenAnswersFromTheArFile() throws Exception {
        // The number expected is a fixed one rather than a new 18-character number, while the
        // outgoing log must still hold a creation request.
        SeARCreerResponse response = client.registerEprescriptionWithInjection(prescription(), "example/ar.xml");

        assertEquals("0B6R2Y3K00Q5M1D7F2", response.getNumero());
        assertTrue(response.getLogOut().contains("SE_CREER_EPRESCR"));
        assertTrue(client.registerEprescriptionWithInjection(registerJson(), "example/ar.xml").contains("0B6R2Y3K00Q5M1D7F2"));
    }

    @Test
    void encryptBase64ContentEnvelopesItForTheCertificate() throws Exception {
        // Makes an RSA key pair and a self-signed certificate with serial 1, valid for one day (86
        // 400 000 ms), so the test holds the private key needed to decrypt the result.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=destinataire");
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();

        String encrypted = client.encryptBase64Content(Base64.getEncoder().encodeToString("contenu".getBytes()),
                Base64.getEncoder().encodeToString(certificate));

        // The result must be base64 of a CMS EnvelopedData whose content cipher is AES-256-CBC and
        // whose first recipient decrypts with the private key to the original bytes.
        CMSEnvelopedData enveloped = new CMSEnvelopedData(Base64.getDecoder().decode(encrypted));
        assertEquals(CMSAlgorithm.AES256_CBC.getId(), enveloped.getEncryptionAlgOID());
        assertArrayEquals("contenu".getBytes(), enveloped.getRecipientInfos().iterator().next()
                .getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate())));
    }

    @Test
    void getCPSProfessionCodeReadsTheCardWithOrWithoutPinCode() throws Exception {
        CNAMContext context = CNAMContextHolder.currentContext();

        assertEquals(10, client.getCPSProfessionCode(context));

        // Switches the shared security context to PIN mode; the base class sets it back to
        // STANDARD before the next test.
        context.getSecurityContext().setCpsAccessMode(CPSAccessMode.PIN_CODE);
        assertEquals(10, client.getCPSProfessionCode(context, "1234"));
        // After a read with a PIN code, the test expects the CPS frame flag to be on.
        assertTrue(context.getSecurityContext().isCpsFrameEnabled());
    }

    /**
     * Uses the same prescriber as consultJson in the base class, so a decoded code consults as the
     * same prescriber. The rules test also calls this helper with a number that is too short.
     */
    static QrCodeData qrCodeData(String numero) {
        QrCodeData data = new QrCodeData();
        data.setIdentifiantPrescription(numero);
        data.setIdentifiantPrescripteur("123456789");
        data.setTypeIdentifiantPrescripteur("AM");
        data.setIdentifiantRPPS("10000000000");
        return data;
    }

    /**
     * Decodes the one barcode found in the PNG. ZXing throws NotFoundException when the image
     * holds no readable code, which fails the test.
     */
    static String readQrCode(byte[] png) throws Exception {
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
    }
}
