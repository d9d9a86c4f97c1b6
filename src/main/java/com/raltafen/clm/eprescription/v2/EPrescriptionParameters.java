/*
 * Holds the string keys of a flat parameter map for e-prescription requests, on top of the keys
 * inherited from CNAMParameters. Keys are dotted paths that mirror the request structure: general,
 * patient, prescriber, executant and prescription fields, then one group per line type under
 * prescription.contenuprescription. Line groups reuse the same last segments (numLigne, nbRenouv,
 * estEnRapportALD, DCM and others), so the middle segment alone tells, for example, a medicine
 * line from a device line. The values are keys, not data, and their exact spelling and case are
 * what a lookup must match.
 */
package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.cnam.core.CNAMParameters;

/**
 * Inheriting from CNAMParameters lets callers reach the parent's key constants through this class
 * name as well.
 */
public class EPrescriptionParameters extends CNAMParameters {

  /**
   * Key under which the server URL prefix is looked up, in the eprescription.client namespace
   * rather than the request paths below.
   */
  public static final String EPRESCRIPTION_SERVER_URL =
      "eprescription.client.prefixUrl";
  /**
   * A bare key with no section prefix, unlike the others in this class.
   */
  public static final String VERSION_NORME = "versionNorme";

  //general
  public static final String PRESCRIPTION_DATE = "prescription.date";

  //patient
  public static final String PRENOM = "patient.prenom";
  /**
   * The patient keys share the patient. prefix; constant names drop it, e.g. DATENAI maps to
   * patient.dateNai with a capital N.
   */
  public static final String DATENAI = "patient.dateNai";
  public static final String POIDS = "patient.poids";
  public static final String TAILLE = "patient.taille";

  //prescripteur
  public static final String SPECIALITE_PRESCRIPTEUR = "prescripteur.specialite";

  //executant
  public static final String NOM_EXECUTANT = "executant.nom";

  //prescription
  public static final String PRESCRIPTION_ID = "prescription.numero";
  /**
   * The keys under prescription. describe the prescription as a whole; the line content sits one
   * level deeper, under prescription.contenuprescription.
   */
  public static final String PRESCRIPTION_TYPE = "prescription.type";
  /**
   * The key's last segment is nbLignes; the constant's value, not its name, is what is looked up.
   */
  public static final String PRESCRIPTION_NB_LINGES = "prescription.nbLignes";
  public static final String PRESCRIPTION_CONSENTEMENT = "prescription.consentement";
  public static final String PRESCRIPTION_DOMICILE = "prescription.domicile";
  public static final String PRESCRIPTION_URGENCE = "prescription.urgence";
  public static final String PRESCRIPTION_SOUS_TYPE = "prescription.sousType";

  //prescription.contenuprescription.ligmedicamenteux
  public static final String PRESCRIPTION_MEDICAMENT_NUM_LIGNE = "prescription.contenuprescription.ligmedicamenteux.numLigne";
  /**
   * Not every medicine-line constant carries MEDICAMENT in its name, e.g. this one, MEDICALBASE,
   * SPECIALITE, MOLECULES, POSOLOGIE, TRT_ANTI_BIO and COMMENTAIRE_PM all use the ligmedicamenteux
   * prefix, and this key's segment is typeEltPrescrit.
   */
  public static final String PRESCRIPTION_TYPE_ELEMENT_PRESCRIT = "prescription.contenuprescription.ligmedicamenteux.typeEltPrescrit";
  /**
   * The segments CIP, RTU and DCM are uppercase in the key strings, and case must match exactly.
   */
  public static final String PRESCRIPTION_MEDICAMENT_CIP = "prescription.contenuprescription.ligmedicamenteux.CIP";
  public static final String PRESCRIPTION_MEDICAMENT_NB_CONDITIONNEMENT = "prescription.contenuprescription.ligmedicamenteux.nbConditionnement";
  public static final String PRESCRIPTION_MEDICAMENT_NB_RENOUV = "prescription.contenuprescription.ligmedicamenteux.nbRenouv";
  public static final String PRESCRIPTION_MEDICAMENT_DUREE = "prescription.contenuprescription.ligmedicamenteux.duree";
  public static final String PRESCRIPTION_MEDICAMENT_EST_EN_RAPPORT_ALD = "prescription.contenuprescription.ligmedicamenteux.estEnRapportALD";
  public static final String PRESCRIPTION_MEDICAMENT_EST_EN_RAPPORT_ACCIDENT = "prescription.contenuprescription.ligmedicamenteux.estEnRapportAccident";
  public static final String PRESCRIPTION_MEDICAMENT_EST_EN_RAPPORT_PREV = "prescription.contenuprescription.ligmedicamenteux.estEnRapportPrev";
  public static final String PRESCRIPTION_MEDICAMENT_IDMVN = "prescription.contenuprescription.ligmedicamenteux.idMVN";
  public static final String PRESCRIPTION_MEDICALBASE = "prescription.contenuprescription.ligmedicamenteux.medicalbase";
  public static final String PRESCRIPTION_SPECIALITE = "prescription.contenuprescription.ligmedicamenteux.specialite";
  public static final String PRESCRIPTION_MOLECULES = "prescription.contenuprescription.ligmedicamenteux.molecules";
  public static final String PRESCRIPTION_POSOLOGIE = "prescription.contenuprescription.ligmedicamenteux.posologie";
  public static final String PRESCRIPTION_MEDICAMENT_EST_NON_REMB = "prescription.contenuprescription.ligmedicamenteux.estNonRemb";
  public static final String PRESCRIPTION_MEDICAMENT_EST_NON_SUB = "prescription.contenuprescription.ligmedicamenteux.estNonSub";
  public static final String PRESCRIPTION_MEDICAMENT_MOTIF_NON_SUB = "prescription.contenuprescription.ligmedicamenteux.motifNonSub";
  public static final String PRESCRIPTION_MEDICAMENT_EST_HORS_AMM = "prescription.contenuprescription.ligmedicamenteux.estHorsAMM";
  public static final String PRESCRIPTION_TRT_ANTI_BIO = "prescription.contenuprescription.ligmedicamenteux.trtAntiBio";
  public static final String PRESCRIPTION_MEDICAMENT_RTU = "prescription.contenuprescription.ligmedicamenteux.RTU";
  public static final String PRESCRIPTION_MEDICAMENT_DCM = "prescription.contenuprescription.ligmedicamenteux.DCM";
  public static final String PRESCRIPTION_COMMENTAIRE_PM = "prescription.contenuprescription.ligmedicamenteux.commentairePM";

  //prescription.contenuprescription.ligdispositifmedical
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_NUM_LIGNE = "prescription.contenuprescription.ligdispositifmedical.numLigne";
  /**
   * Device-line keys use the ligdispositifmedical prefix; the code and label constants (CODE_LPP,
   * CODE_ACL, CODE_REF13, CODE_UDI, LIBELLE_MARQUE, LIBELLE_LPP_LIBRE) omit DISPOSITIF_MEDICAL
   * from their names but still belong to this group.
   */
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_NB_CONDITIONNEMENT = "prescription.contenuprescription.ligdispositifmedical.nbConditionnement";
  public static final String PRESCRIPTION_DUREE_LOCATION_LPP = "prescription.contenuprescription.ligdispositifmedical.dureeLocationLPP";
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_NB_RENOUV = "prescription.contenuprescription.ligdispositifmedical.nbRenouv";
  /**
   * Same last segment as the medicine-line estEnRapportALD key; only the ligdispositifmedical
   * segment keeps the two apart.
   */
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_EST_EN_RAPPORT_ALD = "prescription.contenuprescription.ligdispositifmedical.estEnRapportALD";
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_EST_EN_RAPPORT_ACCIDENT = "prescription.contenuprescription.ligdispositifmedical.estEnRapportAccident";
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_EST_EN_RAPPORT_PREV = "prescription.contenuprescription.ligdispositifmedical.estEnRapportPrev";
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_EST_NON_REMB = "prescription.contenuprescription.ligdispositifmedical.estNonRemb";
  public static final String PRESCRIPTION_CODE_LPP = "prescription.contenuprescription.ligdispositifmedical.codeLPP";
  public static final String PRESCRIPTION_CODE_ACL = "prescription.contenuprescription.ligdispositifmedical.codeACL";
  public static final String PRESCRIPTION_CODE_REF13 = "prescription.contenuprescription.ligdispositifmedical.codeREF13";
  public static final String PRESCRIPTION_CODE_UDI = "prescription.contenuprescription.ligdispositifmedical.codeUDI";
  public static final String PRESCRIPTION_LIBELLE_MARQUE = "prescription.contenuprescription.ligdispositifmedical.libelleMarque";
  public static final String PRESCRIPTION_LIBELLE_LPP_LIBRE = "prescription.contenuprescription.ligdispositifmedical.libelleLPPLibre";
  public static final String PRESCRIPTION_DISPOSITIF_MEDICAL_DCM = "prescription.contenuprescription.ligdispositifmedical.DCM";

  //prescription.contenuprescription.ligbio
  public static final String PRESCRIPTION_BIO_NUM_LIGNE = "prescription.contenuprescription.ligbio.numLigne";
  /**
   * Biology-line keys use the ligbio prefix and add a detail segment and an estHN flag that the
   * medicine and device groups lack.
   */
  public static final String PRESCRIPTION_BIO_DETAIL = "prescription.contenuprescription.ligbio.detail";
  public static final String PRESCRIPTION_BIO_NB_RENOUV = "prescription.contenuprescription.ligbio.nbRenouv";
  /**
   * The constant is named EST_ALD but the key segment is estEnRapportALD, matching the other line
   * groups.
   */
  public static final String PRESCRIPTION_BIO_EST_ALD = "prescription.contenuprescription.ligbio.estEnRapportALD";
  public static final String PRESCRIPTION_BIO_EST_ACCIDENT = "prescription.contenuprescription.ligbio.estEnRapportAccident";
  public static final String PRESCRIPTION_BIO_EST_PREV = "prescription.contenuprescription.ligbio.estEnRapportPrev";
  public static final String PRESCRIPTION_BIO_EST_NON_REMB = "prescription.contenuprescription.ligbio.estNonRemb";
  public static final String PRESCRIPTION_BIO_EST_HN = "prescription.contenuprescription.ligbio.estHN";
  public static final String PRESCRIPTION_BIO_DCM = "prescription.contenuprescription.ligbio.DCM";

  //prescription.contenuprescription.ligkine
  public static final String PRESCRIPTION_KINE_NUM_LIGNE = "prescription.contenuprescription.ligkine.numLigne";
  /**
   * Each of the remaining line types (ligkine, liginfirmier, ligpedicure, ligorthophoniste,
   * ligorthoptiste) defines only two keys: a line number and a detail.
   */
  public static final String PRESCRIPTION_KINE_DETAIL = "prescription.contenuprescription.ligkine.detail";

  //prescription.contenuprescription.liginfirmier
  public static final String PRESCRIPTION_INFIRM_NUM_LIGNE = "prescription.contenuprescription.liginfirmier.numLigne";
  public static final String PRESCRIPTION_INFIRM_DETAIL = "prescription.contenuprescription.liginfirmier.detail";

  //prescription.contenuprescription.ligpedicure
  public static final String PRESCRIPTION_PEDICURE_NUM_LIGNE = "prescription.contenuprescription.ligpedicure.numLigne";
  public static final String PRESCRIPTION_PEDICURE_DETAIL = "prescription.contenuprescription.ligpedicure.detail";

  //prescription.contenuprescription.ligorthophoniste
  public static final String PRESCRIPTION_ORTHOPHO_NUM_LIGNE = "prescription.contenuprescription.ligorthophoniste.numLigne";
  public static final String PRESCRIPTION_ORTHOPHO_DETAIL = "prescription.contenuprescription.ligorthophoniste.detail";


  //prescription.contenuprescription.ligorthoptiste
  public static final String PRESCRIPTION_ORTHOPT_NUM_LIGNE = "prescription.contenuprescription.ligorthoptiste.numLigne";
  /**
   * Last key of the orthoptist group, whose prefix is ligorthoptiste, distinct from
   * ligorthophoniste just above.
   */
  public static final String PRESCRIPTION_ORTHOPT_DETAIL = "prescription.contenuprescription.ligorthoptiste.detail";

}
