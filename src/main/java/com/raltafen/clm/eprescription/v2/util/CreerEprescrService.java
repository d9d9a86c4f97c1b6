/*
 * Builds the outgoing e-prescription creation request from the caller's input data and validates
 * it on the way. createRequest first runs the top-level checks, then copies patient, executant and
 * prescriber data into new request objects. Each prescription then goes through the same steps in
 * a fixed order: field validation, date normalisation, and numbering when it has no number.
 * Per-line validation picks one check method per kind of prescribed line. The field checks and
 * size helpers are inherited, and a number is generated by the shared PrescriptionsComputer.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.raltafen.clm.eprescription.v2.EPrescriptionParameters;
import com.raltafen.clm.eprescription.v2.input.SeCrePrescriptionData;
import com.raltafen.clm.eprescription.v2.model.TypesElementPrescrit;

import ir.creerepresc.v2.EXECUTANTSECREEREPRESCR;
import ir.creerepresc.v2.ObjectFactory;
import ir.creerepresc.v2.PATIENTSECREEREPRESCR;
import ir.creerepresc.v2.PRESCRIPTEURSECREEREPRESCR;
import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;
import ir.creerepresc.v2.SECREEREPRESCRSECREEREPRESCR;
import ir.e_prescr.v2.LIGBIOSECREEREPRESCR;
import ir.e_prescr.v2.LIGDISPOSITIFMEDICALSECREEREPRESCR;
import ir.e_prescr.v2.LIGINFIRMIERSECREEREPRESCR;
import ir.e_prescr.v2.LIGKINESECREEREPRESCR;
import ir.e_prescr.v2.LIGMEDICAMENTEUXSECREEREPRESCR;
import ir.e_prescr.v2.LIGORTHOPHONISTESECREEREPRESCR;
import ir.e_prescr.v2.LIGORTHOPTISTESECREEREPRESCR;
import ir.e_prescr.v2.LIGPEDICURESECREEREPRESCR;

import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CreerEprescrService extends EPrescriptionAbstractService {

	/**
	 * Used only by setPrescriptionNumber to derive a prescription number from the prescription
	 * date.
	 */
	private final PrescriptionsComputer computer = new PrescriptionsComputer();

	/**
	 * Accepts exactly one prescription: an empty list fails with EPRESCRIPTION_CLIENT_029, and so
	 * does a list of two or more. createRequest does not call it, so callers that need this rule
	 * must call it themselves.
	 */
	public void checkOnlyOnePrescriptionRegistered(SeCrePrescriptionData seCrePrescriptionData) throws EPrescriptionException {
		if (seCrePrescriptionData.getPrescriptions().size() != 1) {
			throw new EPrescriptionException("EPRESCRIPTION_CLIENT_029");
		}
	}

	/**
	 * Any value other than 10 fails with EPRESCRIPTION_CLIENT_018.
	 */
	public void checkSpecialitePS(int specialite) throws EPrescriptionException {
		if (specialite != 10) {
			throw new EPrescriptionException("EPRESCRIPTION_CLIENT_018");
		}
	}

	/**
	 * The input prescriptions are changed in place: dates are rewritten and blank numbers are
	 * filled. If a later prescription fails validation, the earlier ones in the list have already
	 * been modified.
	 */
	public SECREEREPRESCRSECREEREPRESCR createRequest(Map<String, String> versioningMap, SeCrePrescriptionData crePrescData)
			throws EPrescriptionException {

		// Runs before any request object is built, so missing patient or prescriber data stops the
		// call before work is done.
		check(crePrescData);

		ObjectFactory objFactory = new ObjectFactory();

		SECREEREPRESCRSECREEREPRESCR creerEprescrData = new SECREEREPRESCRSECREEREPRESCR();

		// The norm version comes from the caller's map, and no null check is made on the looked-up
		// value here.
		creerEprescrData.setVersionNorme(versioningMap.get(EPrescriptionParameters.VERSION_NORME));

		// The executant block is optional and is only attached when a non-blank name is supplied.
		if (StringUtils.isNotBlank(crePrescData.getNomExecutant())) {
			EXECUTANTSECREEREPRESCR executant = objFactory.createEXECUTANTSECREEREPRESCR();
			executant.setNom(crePrescData.getNomExecutant());
			creerEprescrData.setEXECUTANT(executant);
		}

		PATIENTSECREEREPRESCR patient = objFactory.createPATIENTSECREEREPRESCR();
		patient.setPrenom(crePrescData.getPrenom());
		patient.setDateNai(crePrescData.getDateNai());
		patient.setPoids(crePrescData.getPoids());
		patient.setTaille(crePrescData.getTaille());
		creerEprescrData.setPATIENT(patient);

		PRESCRIPTEURSECREEREPRESCR presc = objFactory.createPRESCRIPTEURSECREEREPRESCR();
		// Only the speciality goes into the prescriber block. It is attached after the loop,
		// together with the prescriptions.
		presc.setSpecialite(crePrescData.getSpecialitePrescripteur());

		List<PRESCRIPTIONSECREEREPRESCR> prescriptions = crePrescData.getPrescriptions();

		for (PRESCRIPTIONSECREEREPRESCR prescription : crePrescData.getPrescriptions()) {

			// Validation must come first. setTimezone and setPrescriptionNumber both dereference
			// the prescription date, and that date is null-checked in checkPrescription.
			checkPrescription(prescription);
			setTimezone(prescription);
			// Numbers supplied by the caller are kept. Generation reads the date after setTimezone
			// has truncated it, so any sub-second part of the original instant plays no role.
			if (StringUtils.isBlank(prescription.getNumero())) {
				setPrescriptionNumber(prescription);
			}
		}

		creerEprescrData.getPRESCRIPTION().addAll(prescriptions);
		creerEprescrData.setPRESCRIPTEUR(presc);

		return creerEprescrData;
	}

	/**
	 * Convertit la date de prescription dans le fuseau horaire par defaut,
	 * tronquee a la seconde.
	 */
	private void setTimezone(PRESCRIPTIONSECREEREPRESCR prescription) throws EPrescriptionException {

		// Moves the instant into the JVM default zone, drops fractional seconds, and formats it
		// with an explicit offset. For example, 10:15:30.750+02:00 with a UTC default zone becomes
		// 08:15:30Z. The instant keeps its meaning; only the offset and the precision change. If
		// the stored value carries no offset, toGregorianCalendar uses the default time zone.
		String dateValue = prescription.getDate().toGregorianCalendar().toZonedDateTime()
				.withZoneSameInstant(TimeZone.getDefault().toZoneId()).toOffsetDateTime()
				.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);

		// The formatted string is parsed back into a new XMLGregorianCalendar, which replaces the
		// original date. A new DatatypeFactory is created on each call.
		try {
			prescription
					.setDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(dateValue));
		} catch (DatatypeConfigurationException e) {
			// A factory configuration failure becomes EPRESCRIPTION_CLIENT_028, and the original
			// cause is not kept.
			throw new EPrescriptionException("EPRESCRIPTION_CLIENT_028");
		}
	}

	private void check(SeCrePrescriptionData data) throws EPrescriptionException {

		// Each null check comes before the size or format check on the same field, so the later
		// helpers are not handed a missing value.
		checkNull(data.getPrenom(), "prénom");
		checkMaxSize(data.getPrenom(), 100, "prénom");
		checkNull(data.getDateNai(), "date de naissance");
		checkDate(data.getDateNai());
		checkNull(data.getSpecialitePrescripteur(), "spécialité du prescripteur");
		// Runs on the list itself; the individual prescriptions are checked later, inside the
		// createRequest loop.
		checkList(data.getPrescriptions(), "prescriptions");
	}

	private void checkPrescription(PRESCRIPTIONSECREEREPRESCR prescription) throws EPrescriptionException {

		checkNull(prescription.getDate(), "date de prescription");
		// The type is null-checked before checkTypesPrescription receives it.
		checkNull(prescription.getType(), "type de prescription");
		checkTypesPrescription(prescription.getType());
		checkNull(prescription.getNbLignes(), "nombre de lignes");
		checkNull(prescription.isConsentement(), "consentement");
		checkNull(prescription.isDomicile(), "domicile");
		checkNull(prescription.isUrgence(), "urgence");
		// The sub-type gets no null check here and is passed to checkSousTypesPrescription as it
		// is.
		checkSousTypesPrescription(prescription.getSousType());
		// checkContenu reads the content object repeatedly without its own null test, so this
		// check must stay before it.
		checkNull(prescription.getCONTENUPRESCRIPTION(), "contenu de prescription");
		checkContenu(prescription);
		checkNull(prescription.isMilitaire(), "Affection militaire");
	}

	private void checkContenu(PRESCRIPTIONSECREEREPRESCR prescription) throws EPrescriptionException {

		// A prescription may carry several kinds of lines at once, and every non-empty kind is
		// checked. CollectionUtils.isNotEmpty treats a null list the same as an empty one, so
		// absent kinds are skipped.
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGMEDICAMENTEUX())) {

			for (LIGMEDICAMENTEUXSECREEREPRESCR ligMedicamenteux : prescription.getCONTENUPRESCRIPTION().getLIGMEDICAMENTEUX()) {
				checkLigMedicamenteux(ligMedicamenteux);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGDISPOSITIFMEDICAL())) {

			for (LIGDISPOSITIFMEDICALSECREEREPRESCR ligDispositif : prescription.getCONTENUPRESCRIPTION()
					.getLIGDISPOSITIFMEDICAL()) {
				checkLigDispositif(ligDispositif);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGBIO())) {

			for (LIGBIOSECREEREPRESCR ligBio : prescription.getCONTENUPRESCRIPTION().getLIGBIO()) {
				checkLigBio(ligBio);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGKINE())) {

			for (LIGKINESECREEREPRESCR ligKine : prescription.getCONTENUPRESCRIPTION().getLIGKINE()) {
				checkLigKine(ligKine);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGPEDICURE())) {

			for (LIGPEDICURESECREEREPRESCR ligPedicure : prescription.getCONTENUPRESCRIPTION().getLIGPEDICURE()) {
				checkLigPedicurie(ligPedicure);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGINFIRMIER())) {

			for (LIGINFIRMIERSECREEREPRESCR ligInfirmier : prescription.getCONTENUPRESCRIPTION().getLIGINFIRMIER()) {
				checkLigInfirm(ligInfirmier);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGORTHOPHONISTE())) {

			for (LIGORTHOPHONISTESECREEREPRESCR ligOrthophoniste : prescription.getCONTENUPRESCRIPTION()
					.getLIGORTHOPHONISTE()) {
				checkLigOrthoph(ligOrthophoniste);
			}
		}
		if (CollectionUtils.isNotEmpty(prescription.getCONTENUPRESCRIPTION().getLIGORTHOPTISTE())) {

			for (LIGORTHOPTISTESECREEREPRESCR ligOrthoptiste : prescription.getCONTENUPRESCRIPTION()
					.getLIGORTHOPTISTE()) {
				checkLigOrthoptie(ligOrthoptiste);
			}
		}

	}

	/**
	 * The first group of checks covers mandatory fields. The type check must run before the
	 * type-specific rules at the end, because they call equals on the type value.
	 */
	private void checkLigMedicamenteux(LIGMEDICAMENTEUXSECREEREPRESCR ligMedicamenteux) throws EPrescriptionException {
		checkNull(ligMedicamenteux.getNumLigne(), "numéro de ligne");
		checkNull(ligMedicamenteux.getTypeEltPrescrit(), "type d'élément prescrit");
		checkNull(ligMedicamenteux.getNbRenouv(), "nombre de renouvellements");
		checkNull(ligMedicamenteux.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligMedicamenteux.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligMedicamenteux.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligMedicamenteux.isEstNonRemb(), "non remboursable");
		checkNull(ligMedicamenteux.isEstHorsAMM(), "hors AMM");
		checkNull(ligMedicamenteux.isTrtAntiBio(), "traitement antibio");
		checkNull(ligMedicamenteux.isRTU(), "rtu");
		String posologie = ligMedicamenteux.getPosologie();
		checkNull(posologie, "posologie");
		// The truncation helper's result replaces the posologie, so a long text may reach the
		// request in shortened form instead of being rejected.
		ligMedicamenteux.setPosologie(checkSizeForTruncation(posologie, 1000));

		checkTypesElementPrescrit(ligMedicamenteux.getTypeEltPrescrit());
		// The CIP has no null check at this point; its presence is only required later, when the
		// element type is CIP.
		checkStaticSize(ligMedicamenteux.getCIP(), 13, "cip");
		checkMaxSize(ligMedicamenteux.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligMedicamenteux.getNbConditionnement(), 2, "nombre de conditionnements");
		checkMaxSize(ligMedicamenteux.getDuree(), 3, "durée");
		checkMaxSize(ligMedicamenteux.getNbRenouv(), 2, "nombre de renouvellements");
		checkMaxSize(ligMedicamenteux.getIdMVN(), 25, "IdMVN");
		checkMaxSize(ligMedicamenteux.getMedicabase(), 25, "medicabase");
		checkMaxSize(ligMedicamenteux.getSpecialite(), 1000, "spécialité médicamenteuse");
		// Molecules are passed through the truncation helper without a prior null check. The DC
		// rule below therefore tests the value that is stored after this step.
		ligMedicamenteux.setMolecules(checkSizeForTruncation(ligMedicamenteux.getMolecules(), 300));

		// The non-substitution flag and its reason must agree. With the flag true, the reason must
		// be non-blank; with the flag false, the reason must be blank. For example, flag false
		// with a reason of "allergy" fails, and flag true with only spaces also fails.
		if ((!ligMedicamenteux.isEstNonSub()
				&& StringUtils.isNotBlank(ligMedicamenteux.getMotifNonSub()))
				|| (ligMedicamenteux.isEstNonSub()
						&& StringUtils.isBlank(ligMedicamenteux.getMotifNonSub()))) {

			throw new EPrescriptionException("EPRESCRIPTION_CLIENT_023");
		}

		// Each element type adds its own mandatory fields: CIP needs a CIP code and a speciality,
		// DC needs molecules, and a magistral preparation needs its comment.
		if (ligMedicamenteux.getTypeEltPrescrit().equals(TypesElementPrescrit.CIP.getValue())) {
			checkNull(ligMedicamenteux.getCIP(), "cip");
			checkNull(ligMedicamenteux.getSpecialite(), "spécialité");
		}

		if (ligMedicamenteux.getTypeEltPrescrit().equals(TypesElementPrescrit.DC.getValue())) {
			checkNull(ligMedicamenteux.getMolecules(), "molécules");
		}

		if (ligMedicamenteux.getTypeEltPrescrit()
				.equals(TypesElementPrescrit.PREPARATION_MAGISTRALE.getValue())) {
			checkNull(ligMedicamenteux.getCommentairePM(), "commentaire PM");
		}
	}

	private void checkLigDispositif(LIGDISPOSITIFMEDICALSECREEREPRESCR ligDispositif)
			throws EPrescriptionException {
		checkNull(ligDispositif.getNumLigne(), "numéro de ligne");
		checkNull(ligDispositif.getNbRenouv(), "nombre de renouvellements");
		checkNull(ligDispositif.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligDispositif.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligDispositif.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligDispositif.isEstNonRemb(), "non remboursable");

		// At least one of the free LPP label and the brand label must be non-blank. When both are
		// blank, the error carries "libellé LPP" as its field name.
		if (StringUtils.isBlank(ligDispositif.getLibelleLPPLibre())
				&& StringUtils.isBlank(ligDispositif.getLibelleMarque())) {
			throw new EPrescriptionException("EPRESCRIPTION_CLIENT_012", "libellé LPP");
		}

		checkMaxSize(ligDispositif.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligDispositif.getNbConditionnement(), 2, "nombre de conditionnements");
		checkMaxSize(ligDispositif.getNbRenouv(), 2, "nombre de renouvellements");
		checkMaxSize(ligDispositif.getDureeLocationLPP(), 3, "durée location");
		checkMaxSize(ligDispositif.getLibelleMarque(), 80, "libellé marque");
		checkMaxSize(ligDispositif.getLibelleLPPLibre(), 1000, "libellé libre");
		// The code fields are not null-checked here; they go straight to checkStaticSize with
		// lengths 7, 13 and 13.
		checkStaticSize(ligDispositif.getCodeLPP(), 7, "code LPP");
		checkStaticSize(ligDispositif.getCodeACL(), 13, "code ACL");
		checkStaticSize(ligDispositif.getCodeREF13(), 13, "code REF13");
	}

	/**
	 * Kine lines have no renewal count. Only the line number, the detail and the five flags are
	 * mandatory, and the detail is limited to 3000.
	 */
	private void checkLigKine(LIGKINESECREEREPRESCR ligKine) throws EPrescriptionException {
		checkNull(ligKine.getNumLigne(), "numéro de ligne");
		checkNull(ligKine.getDetail(), "détail");
		checkNull(ligKine.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligKine.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligKine.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligKine.isEstNonRemb(), "non remboursable");
		checkNull(ligKine.isEstHN(), "hors nomenclature");
		checkMaxSize(ligKine.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligKine.getDetail(), 3000, "détail");
	}

	/**
	 * Unlike the other detail-based lines, biology lines also require a renewal count, limited to
	 * 2.
	 */
	private void checkLigBio(LIGBIOSECREEREPRESCR ligBio) throws EPrescriptionException {
		checkNull(ligBio.getNumLigne(), "numéro de ligne");
		checkNull(ligBio.getNbRenouv(), "nombre de renouvellements");
		checkNull(ligBio.getDetail(), "détail");
		checkNull(ligBio.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligBio.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligBio.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligBio.isEstNonRemb(), "non remboursable");
		checkNull(ligBio.isEstHN(), "hors nomenclature");
		checkMaxSize(ligBio.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligBio.getDetail(), 3000, "détail");
		checkMaxSize(ligBio.getNbRenouv(), 2, "nombre de renouvellements");
	}

	/**
	 * Nursing lines follow the same rules as kine lines.
	 */
	private void checkLigInfirm(LIGINFIRMIERSECREEREPRESCR ligInfirmier) throws EPrescriptionException {
		checkNull(ligInfirmier.getNumLigne(), "numéro de ligne");
		checkNull(ligInfirmier.getDetail(), "détail");
		checkNull(ligInfirmier.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligInfirmier.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligInfirmier.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligInfirmier.isEstNonRemb(), "non remboursable");
		checkNull(ligInfirmier.isEstHN(), "hors nomenclature");
		checkMaxSize(ligInfirmier.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligInfirmier.getDetail(), 3000, "détail");
	}

	/**
	 * Podiatry lines follow the same rules as kine lines.
	 */
	private void checkLigPedicurie(LIGPEDICURESECREEREPRESCR ligPedicure) throws EPrescriptionException {
		checkNull(ligPedicure.getNumLigne(), "numéro de ligne");
		checkNull(ligPedicure.getDetail(), "détail");
		checkNull(ligPedicure.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligPedicure.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligPedicure.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligPedicure.isEstNonRemb(), "non remboursable");
		checkNull(ligPedicure.isEstHN(), "hors nomenclature");
		checkMaxSize(ligPedicure.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligPedicure.getDetail(), 3000, "détail");
	}

	/**
	 * Speech-therapy lines follow the same rules as kine lines.
	 */
	private void checkLigOrthoph(LIGORTHOPHONISTESECREEREPRESCR ligOrthophoniste)
			throws EPrescriptionException {
		checkNull(ligOrthophoniste.getNumLigne(), "numéro de ligne");
		checkNull(ligOrthophoniste.getDetail(), "détail");
		checkNull(ligOrthophoniste.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligOrthophoniste.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligOrthophoniste.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligOrthophoniste.isEstNonRemb(), "non remboursable");
		checkNull(ligOrthophoniste.isEstHN(), "hors nomenclature");
		checkMaxSize(ligOrthophoniste.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligOrthophoniste.getDetail(), 3000, "détail");
	}

	/**
	 * Orthoptic lines follow the same rules as kine lines.
	 */
	private void checkLigOrthoptie(LIGORTHOPTISTESECREEREPRESCR ligOrthoptiste) throws EPrescriptionException {
		checkNull(ligOrthoptiste.getNumLigne(), "numéro de ligne");
		checkNull(ligOrthoptiste.getDetail(), "détail");
		checkNull(ligOrthoptiste.isEstEnRapportALD(), "en rapport ALD");
		checkNull(ligOrthoptiste.isEstEnRapportAccident(), "en rapport accident");
		checkNull(ligOrthoptiste.isEstEnRapportPrev(), "en rapport prévention");
		checkNull(ligOrthoptiste.isEstNonRemb(), "non remboursable");
		checkNull(ligOrthoptiste.isEstHN(), "hors nomenclature");
		checkMaxSize(ligOrthoptiste.getNumLigne(), 2, "numéro de ligne");
		checkMaxSize(ligOrthoptiste.getDetail(), 3000, "détail");
	}

	/**
	 * The number is built from the prescription date converted to a java.util.Date. Whatever the
	 * date holds at call time is used, so inside createRequest this is the normalised,
	 * second-precision value. The method is public, so it can also be called outside that flow.
	 */
	public void setPrescriptionNumber(PRESCRIPTIONSECREEREPRESCR prescription) throws EPrescriptionException {
		prescription.setNumero(
				computer.generatePrescriptionId(prescription.getDate().toGregorianCalendar().getTime()));
	}

}
