/*
 * Client for the ePrescription web service. init validates and normalises a parameter map, stores
 * it in the current CNAMContext and binds the SOAP port. Register, consult and search then read
 * those parameters back from the context, build a JAXB request through a dedicated service, call
 * the port, and turn either the answer or any exception into a response carrying the SOAP logs.
 * The JSON string overloads wrap the typed methods with Jackson. The QR code methods turn
 * prescription data into an image, or decode a compressed QR payload and run a consultation with
 * it. init must run before the service calls, because it creates the port they use.
 */
package com.raltafen.clm.eprescription.v2.impl;

import com.raltafen.clm.beans.BeanConverter;
import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.impl.TLSActions;
import com.raltafen.clm.cnam.core.util.AnonymizerUtil;
import com.raltafen.clm.cnam.core.util.ParametersUtil;
import com.raltafen.clm.cnam.core.util.Validator;
import com.raltafen.clm.cnam.core.util.XmlResponseReader;
import com.raltafen.clm.cryptolib.exceptions.CryptoLibRuntimeException;
import com.raltafen.clm.eprescription.v2.EPrescriptionClient;
import com.raltafen.clm.eprescription.v2.EPrescriptionClientAbs;
import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.raltafen.clm.eprescription.v2.EPrescriptionParameters;
import com.raltafen.clm.eprescription.v2.EPrescriptionSecurity;
import com.raltafen.clm.eprescription.v2.input.QrCodeData;
import com.raltafen.clm.eprescription.v2.input.SeConPrescriptionData;
import com.raltafen.clm.eprescription.v2.input.SeCrePrescriptionData;
import com.raltafen.clm.eprescription.v2.input.SeRechPrescriptionData;
import com.raltafen.clm.eprescription.v2.model.ErrorDetailCodePrescr;
import com.raltafen.clm.eprescription.v2.output.ErrorResult;
import com.raltafen.clm.eprescription.v2.output.SeARConsulterResponse;
import com.raltafen.clm.eprescription.v2.output.SeARCreerResponse;
import com.raltafen.clm.eprescription.v2.output.SeARRechercherResponse;
import com.raltafen.clm.eprescription.v2.qrcode.EPUComputer;
import com.raltafen.clm.eprescription.v2.qrcode.EPUDataSchema;
import com.raltafen.clm.eprescription.v2.qrcode.EPUFormatter;
import com.raltafen.clm.eprescription.v2.qrcode.EPUWrapSchema;
import com.raltafen.clm.eprescription.v2.qrcode.QrcodeGenerator;
import com.raltafen.clm.eprescription.v2.util.ConsulterEprescrService;
import com.raltafen.clm.eprescription.v2.util.CreerEprescrService;
import com.raltafen.clm.eprescription.v2.util.PrescriptionsComputer;
import com.raltafen.clm.eprescription.v2.util.QrCodeService;
import com.raltafen.clm.eprescription.v2.util.RechercherEprescrService;
import com.raltafen.clm.regulatory.model.CPSCard;
import com.raltafen.clm.security.CPSAccessMode;
import com.raltafen.clm.tools.pkcs7encryptor.service.impl.EncryptorServiceImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import fr.cnamts.webservice.v2.ServiceAccueilEPrescriptionPortType;

import ir.ar_conseprescr.v2.SEARCONSEPRESCRSEARCONSEPRESCR;
import ir.ar_creereprescr.v2.SEARCREEREPRESCRSEARCREEREPRESCR;
import ir.ar_recheprescr.v2.SEARRECHEPRESCRSEARRECHEPRESCR;
import ir.conseprescr.v2.SECONSEPRESCRSECONSEPRESCR;
import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;
import ir.creerepresc.v2.SECREEREPRESCRSECREEREPRESCR;
import ir.recheprescr.v2.SERECHEPRESCRSERECHEPRESCR;

import jakarta.xml.ws.BindingProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Log4j2
public class EPrescriptionClientImpl extends EPrescriptionClientAbs implements EPrescriptionClient {

	private static final String EPRESCRIPTION_CLIENT_027 = "EPRESCRIPTION_CLIENT_027";
	private static final String EPRESCRIPTION_CLIENT_012 = "EPRESCRIPTION_CLIENT_012";
	private static final String EPRESCRIPTION_CLIENT_001 = "EPRESCRIPTION_CLIENT_001";
	/**
	 * Prefix handed to handleClientException for registration failures. Consultation and search
	 * pass their own literal prefixes, and QR decoding passes null.
	 */
	public static final String ERROR_CODE_PEM = "PR_WS_E";
	/**
	 * Written under EPrescriptionParameters.VERSION_NORME by initEPUParameters during init and
	 * again on every service call, so any value the caller supplies for that key is overwritten.
	 */
	private static final String VERSION_NORME = "04.00";
	/**
	 * Created by the first init and reused by every later init, which only reconfigures it.
	 * Register, consult and search dereference it directly, so calling them before init raises an
	 * exception that their catch blocks pass to handleClientException.
	 */
	private ServiceAccueilEPrescriptionPortType accueilEprescriptionService;

	@Autowired
	private CreerEprescrService creerEprescrService;

	@Autowired
	private ConsulterEprescrService consulterEprescrService;

	@Autowired
	private RechercherEprescrService rechercherEprescrService;

	@Autowired
	private QrCodeService qrCodeService;

	/**
	 * Taken from the superclass in the constructor and used only to log response metadata trees at
	 * debug level.
	 */
	private final BeanConverter beanConverter;

	/**
	 * Converts port responses and ErrorResult instances into the public response types. Each
	 * operation uses its matching conversion on both its success path and its failure path.
	 */
	private final ObjectManagerImpl objectManager = new ObjectManagerImpl();
	private final PrescriptionsComputer prescriptionsComputer = new PrescriptionsComputer();
	private final EPUComputer epuComputer = new EPUComputer();
	private final EPUFormatter epuFormatter = new EPUFormatter();
	/**
	 * Default-configured mapper shared by the JSON overloads. searchEprescription(String) builds
	 * its own mapper with a custom date format instead of changing this one.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

	public EPrescriptionClientImpl() {
		super();
		this.beanConverter = getBeanConverter();
	}

	/**
	 * The order of steps matters: cleaning and validation run on the map as supplied, formatting
	 * and the LPS update happen only after validation passes, and the version entry is added
	 * before the map is copied into the context. The caller's map is mutated throughout.
	 */
	@Override
	public void init(Map<String, String> parameters) throws CNAMException {
		// Logs an anonymized view of the map before it is cleaned or validated.
		log.info("init parameters : {}", AnonymizerUtil.anonymizeLogsForParameters(parameters));

		ParametersUtil.cleanEmptyParameters(parameters);

		validateParameters(parameters);

		ParametersUtil.formatParameters(parameters);

		ParametersUtil.updateContextLPStoV2(parameters);

		initEPUParameters(parameters);

		CNAMContext context = CNAMContextHolder.currentContext();
		// Wipes what an earlier init left in the context, so stale parameters do not survive a
		// re-init. putAll then copies in the processed map, including the version entry.
		context.clear();
		context.getParameters().putAll(parameters);

		String endpoint = parameters.get(EPrescriptionParameters.EPRESCRIPTION_SERVER_URL);
		// A later init with a different URL reuses the existing proxy. It relies on initService,
		// which receives the new endpoint, to point the proxy at it.
		if (accueilEprescriptionService == null) {
			accueilEprescriptionService = (ServiceAccueilEPrescriptionPortType) createService(ServiceAccueilEPrescriptionPortType.class, endpoint, context.shouldAnonymizeCxfLogs());
		}

		// After binding, the port's request context gets 'set-jaxb-validation-event-handler' set
		// to false. check then verifies the base configuration, using the consultation action.
		initService(accueilEprescriptionService, context, endpoint);
		((BindingProvider) accueilEprescriptionService).getRequestContext()
				.put("set-jaxb-validation-event-handler", Boolean.FALSE);
		// check basic configuration
		check(context, true, TLSActions.EPU_CONSULTER_EPRESCR);

	}

	/**
	 * Throws at the first failing rule. A missing server URL gives EPRESCRIPTION_CLIENT_001. A
	 * missing holder identifier gives EPRESCRIPTION_CLIENT_012, naming the key. An identifier that
	 * does not start with the character 8 gives EPRESCRIPTION_CLIENT_027; for example "8123"
	 * passes and "1123" fails. The billing id, ApCV token and commercial version checks are
	 * delegated to Validator afterwards.
	 */
	private void validateParameters(Map<String, String> parameters) throws CNAMException {
		if (StringUtils.isBlank(parameters.get(EPrescriptionParameters.EPRESCRIPTION_SERVER_URL))) {
			throw new EPrescriptionException(EPRESCRIPTION_CLIENT_001);
		}

		if (StringUtils.isBlank(parameters.get("porteur.caracteristiquesNationales.identifiantNational.value"))) {
			throw new EPrescriptionException(EPRESCRIPTION_CLIENT_012, "porteur.caracteristiquesNationales.identifiantNational.value");
		} else {
			// Reached only when the value is non-blank, so get cannot return null here.
			if (!parameters.get("porteur.caracteristiquesNationales.identifiantNational.value").startsWith("8")) {
				throw new EPrescriptionException(EPRESCRIPTION_CLIENT_027);
			}
		}

		Validator.validateIdFacturation(parameters.get("identifiant.facturation"));

		Validator.validateApCVToken(parameters);

		Validator.validateVersionCommercialeParameter(parameters);
	}

	/**
	 * Each failure, including input checks, is caught and mapped through handleClientException
	 * with ERROR_CODE_PEM. Detail code ER_AMTF_21 instead sends the same data to
	 * retryRegisterEprescription, which renumbers it and calls back into this method.
	 */
	@Override
	public SeARCreerResponse registerEprescription(SeCrePrescriptionData prescriptionsData) {

		// The pattern yields 17 digits, from year to millisecond. The "000" appended below pads
		// each timestamp to 20 characters; a time at millisecond 042 ends in "042000". A new
		// formatter per call keeps the SimpleDateFormat state local to this invocation.
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		long start = System.currentTimeMillis();

		CNAMContext context = CNAMContextHolder.currentContext();

		try {
			// Runs before the card is read or any request is built, so an invalid batch fails
			// early. Its exception reaches the catch below like any other error.
			creerEprescrService.checkOnlyOnePrescriptionRegistered(prescriptionsData);
			Map<String, String> parameters = context.getParameters();

			//initialisation de la version de la norme technique des ePrescriptions (04.00 en dur)
			initEPUParameters(parameters);

			// check client configuration
			check(context, true, TLSActions.EPU_ENREGISTER_EPRESCR);

			// The profession code comes from the cached CPS session or from a card read with no
			// PIN argument.
			creerEprescrService.checkSpecialitePS(getCPSProfessionCode(context));

			// Captured before escaping, marshalling and sending, so DH_REQUETE includes that
			// preparation time.
			String requestDateTime = format.format(new Date()) + "000";

			//escape texte libre
			prescriptionsData.getPrescriptions().forEach(prescription -> {
				// Free-text fields are escaped in place on the caller's objects, so the caller
				// sees the changed text afterwards. A second pass on the same data, as on retry,
				// changes nothing, because no raw control characters remain.
				prescription.getCONTENUPRESCRIPTION().getLIGINFIRMIER().forEach(
						ligne -> ligne.setDetail(escapeString(ligne.getDetail()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGKINE().forEach(
						ligne -> ligne.setDetail(escapeString(ligne.getDetail()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGPEDICURE().forEach(
						ligne -> ligne.setDetail(escapeString(ligne.getDetail()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGORTHOPHONISTE().forEach(
						ligne -> ligne.setDetail(escapeString(ligne.getDetail()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGORTHOPTISTE().forEach(
						ligne -> ligne.setDetail(escapeString(ligne.getDetail()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGBIO().forEach(
						ligne -> ligne.setDetail(escapeString(ligne.getDetail()))
				);
				// Medication lines are walked three times, once each for posology, molecules and
				// the PM comment. Device lines below are walked twice.
				prescription.getCONTENUPRESCRIPTION().getLIGMEDICAMENTEUX().forEach(
						ligne -> ligne.setPosologie(escapeString(ligne.getPosologie()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGMEDICAMENTEUX().forEach(
						ligne -> ligne.setMolecules(escapeString(ligne.getMolecules()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGMEDICAMENTEUX().forEach(
						ligne -> ligne.setCommentairePM(escapeString(ligne.getCommentairePM()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGDISPOSITIFMEDICAL().forEach(
						ligne -> ligne.setLibelleLPPLibre(escapeString(ligne.getLibelleLPPLibre()))
				);
				prescription.getCONTENUPRESCRIPTION().getLIGDISPOSITIFMEDICAL().forEach(
						ligne -> ligne.setLibelleMarque(escapeString(ligne.getLibelleMarque()))
				);
			});

			// transformation de mes objets métier en support compatible EPU (jaxb)
			SECREEREPRESCRSECREEREPRESCR creerEPrescrip = creerEprescrService.createRequest(parameters, prescriptionsData);

			// Only the request and the LPS context built from the parameters are supplied. The
			// other two port arguments are null.
			SEARCREEREPRESCRSEARCREEREPRESCR response = accueilEprescriptionService.creerEPrescription(creerEPrescrip, null, creerEPrescriptionContexteLPS(parameters), null);

			SeARCreerResponse arResponse = objectManager.createEpuArResult(response);
			// Taken after the response has been converted, so DH_REPONSE also covers that mapping.
			String responseDateTime = format.format(new Date()) + "000";
			arResponse.setDH_REQUETE(requestDateTime);
			arResponse.setDH_REPONSE(responseDateTime);

			// add soap messages kept in the context
			arResponse.setLogIn(context.getLogIn());
			// The context collected the inbound and outbound SOAP messages during the call.
			// Copying them here lets callers see the exchanged XML.
			arResponse.setLogOut(context.getLogOut());

			log.debug(beanConverter.getMetadataAsTree(arResponse));

			log.debug(arResponse);

			return arResponse;
		} catch (Exception e) {
			ErrorResult result = handleClientException(e, ERROR_CODE_PEM, context);
			// When the retry's own attempt fails with ER_AMTF_21 again, it goes through this same
			// branch again.
			if (ErrorDetailCodePrescr.ER_AMTF_21.getName().equals(result.getErreurDetailCode())) {
				return retryRegisterEprescription(prescriptionsData);
			} else {
				return objectManager.createEpuArResult(result);
			}
		} finally {
			// Logged whether the call returned or failed. A retried registration logs one duration
			// per nested attempt.
			log.debug("epu took {}", System.currentTimeMillis() - start);
		}
	}

	/**
	 * Replaces each raw carriage return, newline, tab, backspace and form feed with a backslash
	 * followed by the matching letter. For example, "a<newline>b" becomes the four characters a,
	 * \, n, b. Null, empty and blank strings come back unchanged, including strings made only of
	 * tabs or line breaks.
	 */
	private String escapeString(String str) {
		if (StringUtils.isBlank(str)) {
			return str;
		}
		return str.replaceAll("[\r]", "\\\\r")
				.replaceAll("[\n]", "\\\\n")
				.replaceAll("[\t]", "\\\\t")
				.replaceAll("[\b]", "\\\\b")
				.replaceAll("[\f]", "\\\\f");
	}

	/**
	 * Quotes the message with Jackson's JSON escaping and wraps it. For example, He said "no"
	 * becomes { "erreurMessage":"He said \"no\"" }.
	 */
	private String toErrorMessageJson(String message) {
		return StringUtils.join(new String[]{"{ \"erreurMessage\":\"", new String(JsonStringEncoder.getInstance().quoteAsString(message)), "\" }"}, "");
	}

	@Override
	public SeARCreerResponse registerEprescriptionWithInjection(SeCrePrescriptionData prescriptionsData, String sArFile) {
		// Performs the real registration only for its effect on the context logs. Its result is
		// discarded and replaced by the response read from sArFile, which picks up those logs in
		// getCreerEPrescriptionResponseFromXmlFile.
		long start = System.currentTimeMillis();

		CNAMContext context = CNAMContextHolder.currentContext();

		try {
			// simule l'appel de eprescription, pour avoir les logs
			registerEprescription(prescriptionsData);

			// lit la réponse depuis le fichier
			SeARCreerResponse result = getCreerEPrescriptionResponseFromXmlFile(sArFile);
			log.debug(beanConverter.getMetadataAsTree(result));

			return result;
		} catch (Exception e) {
			// Both called methods already convert their own exceptions into results. This handler
			// is reached only by failures outside their try blocks, such as while building the
			// metadata tree.
			log.error(e.getMessage(), e);

			ErrorResult result = handleClientException(e, ERROR_CODE_PEM, context);

			return objectManager.createEpuArResult(result);
		} finally {
			log.debug("epu took {}", System.currentTimeMillis() - start);
		}
	}

	@Override
	public String registerEprescriptionWithInjection(String json, String xml) {
		// JSON in, JSON out. The JSON result of the registration is discarded, and xml names the
		// file that supplies the response. Only IOException is caught, which includes Jackson's
		// JsonProcessingException.
		long start = System.currentTimeMillis();
		try {
			registerEprescription(json);
			// lit la réponse depuis le fichier
			SeARCreerResponse result = getCreerEPrescriptionResponseFromXmlFile(xml);
			log.debug(beanConverter.getMetadataAsTree(result));

			return objectMapper.writeValueAsString(result);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return toErrorMessageJson(e.getMessage());
		} finally {
			log.debug("epu took {}", System.currentTimeMillis() - start);
		}
	}

	/**
	 * Unmarshals the stored response with XmlResponseReader and converts it like a live answer. It
	 * attaches whatever SOAP logs the context currently holds, and maps any failure with
	 * ERROR_CODE_PEM.
	 */
	public SeARCreerResponse getCreerEPrescriptionResponseFromXmlFile(String sArFile) {
		CNAMContext context = CNAMContextHolder.currentContext();

		try {
			SEARCREEREPRESCRSEARCREEREPRESCR response = XmlResponseReader.readResponse(sArFile, SEARCREEREPRESCRSEARCREEREPRESCR.class);
			log.debug(beanConverter.getMetadataAsTree(response));

			SeARCreerResponse arResponse = objectManager.createEpuArResult(response);

			// add soap messages kept in the context
			arResponse.setLogIn(context.getLogIn());
			arResponse.setLogOut(context.getLogOut());

			return arResponse;
		} catch (Exception e) {
			ErrorResult result = handleClientException(e, ERROR_CODE_PEM, context);

			return objectManager.createEpuArResult(result);
		}
	}

	@SuppressWarnings("unused")
	private InputStream getStream(String resStreamName) throws FileNotFoundException {
		InputStream resStream = getClass().getClassLoader().getResourceAsStream(resStreamName);
		if (resStream == null) {
			resStream = new FileInputStream(resStreamName);
		}
		return resStream;
	}

	@Override
	public String registerEprescription(String jsonScCreatePrescription) {
		try {
			// Malformed JSON throws here and yields an erreurMessage object. Errors after
			// deserialization are already folded into the SeARCreerResponse by the typed overload.
			SeCrePrescriptionData seCreatePrescriptionInput = objectMapper.readValue(jsonScCreatePrescription, SeCrePrescriptionData.class);
			SeARCreerResponse result = registerEprescription(seCreatePrescriptionInput);
			return objectMapper.writeValueAsString(result);

		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return toErrorMessageJson(e.getMessage());
		}
	}

	@Override
	public SeARConsulterResponse consultEprescription(SeConPrescriptionData conPrescriptionData) {
		long start = System.currentTimeMillis();
		CNAMContext context = CNAMContextHolder.currentContext();

		try {
			// check client configuration
			check(context, true, TLSActions.EPU_CONSULTER_EPRESCR);
			Map<String, String> parameters = context.getParameters();

			//initialisation de la version de la norme technique des ePrescriptions (04.00 en dur)
			initEPUParameters(parameters);

			// transformation de mes objets métier en support compatible EPU (jaxb)
			SECONSEPRESCRSECONSEPRESCR conPrescription = consulterEprescrService.createRequest(parameters, conPrescriptionData);

			SEARCONSEPRESCRSEARCONSEPRESCR response = accueilEprescriptionService.consulterEPrescription(conPrescription, null, creerEPrescriptionContexteLPS(parameters), null);

			SeARConsulterResponse arResponse = objectManager.consultEpuArResult(response);

			// add soap messages kept in the context
			arResponse.setLogIn(context.getLogIn());
			arResponse.setLogOut(context.getLogOut());

			return arResponse;
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			ErrorResult result = handleClientException(e, "PR_WS_C", context);

			return objectManager.consultEpuArResult(result);
		} finally {
			log.debug("epu took {}", System.currentTimeMillis() - start);
		}
	}

	@Override
	public String consultEprescription(String jsonScConPrescription) {
		try {
			SeConPrescriptionData seConsultEprescrInput = objectMapper.readValue(jsonScConPrescription, SeConPrescriptionData.class);
			SeARConsulterResponse result = consultEprescription(seConsultEprescrInput);
			// Dates are written as ISO-8601 with a colon in the offset, in the JVM's default zone.
			// The registration overload uses the plain mapper instead.
			return formatDateWithMapper(result);

		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return toErrorMessageJson(e.getMessage());
		}
	}

	@Override
	public SeARRechercherResponse searchEprescription(SeRechPrescriptionData recPrescriptionData) {
		long start = System.currentTimeMillis();
		CNAMContext context = CNAMContextHolder.currentContext();

		try {

			// check client configuration
			check(context, true, TLSActions.EPU_RECHERCHER_EPRESCR);
			Map<String, String> parameters = context.getParameters();

			//initialisation de la version de la norme technique des ePrescriptions (04.00 en dur)
			initEPUParameters(parameters);
			// transformation de mes objets métier en support compatible EPU (jaxb)
			SERECHEPRESCRSERECHEPRESCR recPrescription = rechercherEprescrService.createRequest(recPrescriptionData);

			SEARRECHEPRESCRSEARRECHEPRESCR response = accueilEprescriptionService.rechercherEPrescription(recPrescription, null, creerEPrescriptionContexteLPS(parameters), null);

			SeARRechercherResponse arResponse = objectManager.rechEpuArResult(response);

			// add soap messages kept in the context
			arResponse.setLogIn(context.getLogIn());
			arResponse.setLogOut(context.getLogOut());

			return arResponse;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Failures are mapped with prefix PR_WS_R and converted into a search response.
			ErrorResult result = handleClientException(e, "PR_WS_R", context);
			return objectManager.rechEpuArResult(result);
		} finally {
			log.debug("epu took {}", System.currentTimeMillis() - start);
		}
	}

	@Override
	public String searchEprescription(String recPrescriptionData) {

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// The same local mapper reads the input and writes the output. Dates must therefore
			// arrive as day plus zone text, and they leave in that form with the time of day
			// dropped.
			objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd z"));
			SeRechPrescriptionData seRechEprescri = objectMapper.readValue(recPrescriptionData, SeRechPrescriptionData.class);
			SeARRechercherResponse result = searchEprescription(seRechEprescri);
			return objectMapper.writeValueAsString(result);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return toErrorMessageJson(e.getMessage());
		}
	}

	@Override
	public byte[] createQrCode(QrCodeData qrCodeData, Integer width, Integer height) throws EPrescriptionException {
		qrCodeService.checkQrCodeData(qrCodeData);

		EPUWrapSchema wrapSchema = epuFormatter.convertToEPUWrapSchema(qrCodeData);

		String serialPrescriptions = prescriptionsComputer.serialize(wrapSchema);

		return new QrcodeGenerator().generateQRCode(serialPrescriptions, qrCodeData.getIdentifiantPrescription(), width, height);
	}

	@Override
	public byte[] createQrCode(String jsonScQrCodeData, Integer width, Integer height) throws EPrescriptionException, IOException {
		try {
			QrCodeData qrCodeData = objectMapper.readValue(jsonScQrCodeData, QrCodeData.class);
			return createQrCode(qrCodeData, width, height);
		} catch (IOException e) {
			// Logs the raw input JSON and rethrows. The other JSON overloads return an
			// erreurMessage object instead.
			log.error(String.format("Error during json deserialisation for %s", jsonScQrCodeData));
			throw e;
		}
	}

	/**
	 * Décodage du QrCode puis consultation de l'ePrescription correspondante.
	 *
	 * @param compress données contenues dans le QrCode compressées.
	 * @return Réponse au format SeARConsulterResponse
	 */
	@Override
	public SeARConsulterResponse decodeQrCode(String compress) {
		// Logs the compressed payload as received, at debug level.
		log.debug(compress);
		CNAMContext context = CNAMContextHolder.currentContext();
		try {
			// décompression de la chaine et conversion au format Json en objet EPU WRAP
			EPUWrapSchema wrapSchema = epuComputer.deserialize(compress);

			// Version and size are checked on the whole wrapper before its D part is read and
			// converted.
			qrCodeService.checkVersion(wrapSchema);

			qrCodeService.checkSize(wrapSchema);

			// extraction des données de la ligne D
			EPUDataSchema data = wrapSchema.getD();

			// Formatage des données lues au format compatible SeConPrescriptionData
			SeConPrescriptionData seConPrescriptionData = epuFormatter.convertToSeConPrescriptionData(data);

			return consultEprescription(seConPrescriptionData);
		} catch (EPrescriptionException e) {
			log.error(e.getMessage(), e);
			ErrorResult result = handleClientException(e, null, context);
			return objectManager.consultEpuArResult(result);

		}
	}

	/**
	 * Décodage du QrCode puis consultation de l'ePrescription correspondante.
	 *
	 * @param compress données contenues dans le QrCode compressées.
	 * @return Réponse SeARConsulterResponse sérialisée en JSON
	 */
	@Override
	public String decodeQrCodeToString(String compress) {
		try {
			SeARConsulterResponse arResponse = decodeQrCode(compress);
			// Uses the same date serialization as the JSON consultation overload.
			return formatDateWithMapper(arResponse);
		} catch (JsonProcessingException e) {
			log.error(e.getMessage(), e);
			return toErrorMessageJson(e.getMessage());
		}
	}

	@Override
	public Integer getCPSProfessionCode(CNAMContext context, String pinCode) throws EPrescriptionException {
		// Uses the CPS data cached in the context when present. Otherwise the card is read, and a
		// crypto library failure becomes EPRESCRIPTION_CLIENT_025 with its message.
		CPSCard cpsSessionInfo = context.getCpsSessionInfo();

		// The PIN is passed as required to the card read whenever the access mode is anything
		// other than STANDARD.
		boolean withPinCode = context.getSecurityContext().getCpsAccessMode() != CPSAccessMode.STANDARD;
		if (cpsSessionInfo == null) {
			try {
				cpsSessionInfo = new EPrescriptionSecurity().readCPS(withPinCode, pinCode, context);
			} catch (CryptoLibRuntimeException e) {
				throw new EPrescriptionException("EPRESCRIPTION_CLIENT_025", e.getMessage());
			}
		}
		// The PS code is preferred and the PF code is used only when the PS code is blank. For
		// example, a blank PS code with PF "21" returns 21.
		String codeProfessionPsOuPf = StringUtils.defaultIfBlank(cpsSessionInfo.getInfosPS().getCodeProfessionPS(), cpsSessionInfo.getInfosPS().getCodeProfessionPF());
		try {
			// When both codes are blank, or the chosen code is not numeric, parsing throws and the
			// result is EPRESCRIPTION_CLIENT_025 with "valeur invalide".
			return Integer.parseInt(codeProfessionPsOuPf);
		} catch (NumberFormatException e) {
			throw new EPrescriptionException("EPRESCRIPTION_CLIENT_025", "valeur invalide");
		}
	}

	@Override
	public Integer getCPSProfessionCode(CNAMContext context) throws EPrescriptionException {
		return getCPSProfessionCode(context, null);
	}

	@Override
	public String encryptBase64Content(String base64Content, String certificateBase64) {
		// Delegates to the encryptor singleton. On any failure, it returns an
		// erreurCode/erreurMessage JSON string built from an EPRESCRIPTION_CLIENT_026 error in
		// place of the encrypted content, so callers must tell the two apart.
		try {
			return EncryptorServiceImpl.getInstance().encryptBase64Content(base64Content, certificateBase64);
		} catch (Exception e) {
			log.error("Something went wrong during content encryption", e);
			EPrescriptionException ePrescriptionException = new EPrescriptionException("EPRESCRIPTION_CLIENT_026", e.getMessage());
			ErrorResult result = objectManager.createErrorResult(ePrescriptionException);
			return "{\"erreurCode\":\"" + result.getErreurCode() + "\", \"erreurMessage\":\"" + result.getErreurMessage() + "\"}";
		}
	}

	/**
	 * Called with the context's own map in the service methods, so the write lands directly in the
	 * shared context parameters.
	 */
	private void initEPUParameters(Map<String, String> parameters) {
		parameters.put(EPrescriptionParameters.VERSION_NORME, VERSION_NORME);
	}

	/**
	 * Accepts any ErrorResult, which the consultation response is, since it is passed here. The
	 * formatter uses the JVM default zone at the time of each call.
	 */
	private String formatDateWithMapper(ErrorResult result) throws JsonProcessingException {
		StdDateFormat stdDateFormat = new StdDateFormat().withColonInTimeZone(true).withTimeZone(TimeZone.getTimeZone(ZoneId.systemDefault()));
		return objectMapper.writer(stdDateFormat).writeValueAsString(result);
	}

	private SeARCreerResponse retryRegisterEprescription(SeCrePrescriptionData prescriptionsData) {
		// Assigns a new number to the first prescription in the list, then resubmits the whole
		// data set through registerEprescription. A failure while renumbering is mapped with
		// ERROR_CODE_PEM.
		CNAMContext context = CNAMContextHolder.currentContext();

		try {

			PRESCRIPTIONSECREEREPRESCR prescription = prescriptionsData.getPrescriptions().get(0);
			creerEprescrService.setPrescriptionNumber(prescription);
			String prescriptionId = prescription.getNumero();

			log.info("Nouvelle tentative de soumission automatique avec le nouveau numéro de prescription : {}", prescriptionId);

			return registerEprescription(prescriptionsData);

		} catch (EPrescriptionException e) {
			ErrorResult result = handleClientException(e, ERROR_CODE_PEM, context);

			return objectManager.createEpuArResult(result);
		}
	}
}
