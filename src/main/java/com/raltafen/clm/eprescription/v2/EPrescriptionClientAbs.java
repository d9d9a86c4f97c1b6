/*
 * Base for e-prescription clients built on AbstractCNAMService, with two jobs: building the
 * ContexteLPS header from a flat parameter map, and turning exceptions raised around web-service
 * calls into ErrorResult objects. On the error path, handleClientException picks a private handler
 * by exception class name; each handler builds a populated EPrescriptionException and throws it,
 * and the surrounding catch converts that into an ErrorResult through objectManager. The LPS name
 * is uppercased in the caller's map before the header is filled, so callers see that change.
 */
package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.beans.BeanConverter;
import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CNAMObjectFactory;
import com.raltafen.clm.cnam.core.impl.AbstractCNAMService;
import com.raltafen.clm.cnam.core.util.DateUtils;
import com.raltafen.clm.eprescription.v2.impl.ObjectManagerImpl;
import com.raltafen.clm.eprescription.v2.output.ErrorResult;

import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.soap.SOAPFaultException;

import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import siram.lps.ctxlps.v2.ContexteLPS;

@Log4j2
public abstract class EPrescriptionClientAbs extends AbstractCNAMService {

  /**
   * Used only in handleClientException, to turn a caught CNAMException into the returned
   * ErrorResult.
   */
  private final ObjectManagerImpl objectManager = new ObjectManagerImpl();

  /**
   * The parameters map must be mutable, because the LPS name entry is rewritten in place and the
   * map is also handed to the object factory and the bean converter.
   */
  protected ContexteLPS creerEPrescriptionContexteLPS(Map<String, String> parameters) throws CNAMException {
    CNAMObjectFactory cnamObjectFactory = CNAMObjectFactory.INSTANCE;

    ContexteLPS contexteLPS = new ContexteLPS();
    BeanConverter beanConverter = cnamObjectFactory.getBeanConverter();
    // With this prefix the converter reads only keys starting with contexteLPS. and maps the rest
    // of each key onto the ContexteLPS bean; it is reset to empty afterwards so the prefix does
    // not carry over to later uses of the converter.
    beanConverter.setPrefix("contexteLPS.");
    // computeIfPresent uppercases the name in the map, e.g. monlps becomes MONLPS; if the key is
    // absent it returns null and leaves the map untouched.
    String nomLps = parameters.computeIfPresent(
      "contexteLPS.LPS.nom", (key, value) -> value.toUpperCase());
    if (nomLps != null) {
      parameters.put("contexteLPS.LPS.nom", nomLps);
    }
    nomLps = parameters.get("contexteLPS.LPS.nom");
    String versionCommercialeLps =
      parameters.get("contexteLPS.LPS.versionCommerciale");
    // Example: name MONLPS and commercial version 2.1 give urn:lps:MONLPS:2.1; if either key is
    // missing, String.format writes null in its place.
    String newLpsName = String.format("urn:lps:%s:%s", nomLps, versionCommercialeLps);
    cnamObjectFactory.setContexteLpsInstanceV2InParams(parameters);
    beanConverter.putMetadata(contexteLPS, parameters);
    beanConverter.setPrefix("");

   
    // These four fields are set after putMetadata, so they always override any id, version, sender
    // or time coming from the parameter map.
    contexteLPS.setId(UUID.randomUUID().toString());
    contexteLPS.setVersion("01_00");
    contexteLPS.setEmetteur(CNAMContextHolder.currentSecurityContext().getKeyStoreInfo().getNameId());
    contexteLPS.setTemps(DateUtils.INSTANCE.currentXMLDateUTC());

    // Nom LPS au format URN et IDAM R forcé à "4"
    if (contexteLPS.getLPS() != null) {
      // The URN is applied only when putMetadata produced an LPS element; otherwise it is dropped
      // and no LPS element is created here.
      contexteLPS.getLPS().setNom(newLpsName);

      if (contexteLPS.getLPS().getIDAM() != null) {
        contexteLPS.getLPS().getIDAM().setR("4");
      }
    }

    return contexteLPS;
  }

  protected ErrorResult handleClientException(Exception e, String codeErreur, CNAMContext cnamContext ) {
    log.debug("Handling client exception of type: {}", e.getClass().getSimpleName());

    try {
      // Matching is on the exact simple class name, so a subclass of any listed type does not
      // match its case and ends in the default branch.
      switch (e.getClass().getSimpleName()) {
        case "SOAPFaultException":
          handleSoapFaultException((SOAPFaultException) e, codeErreur, cnamContext);
          break;
        case "WebServiceException":
          handleWebServiceException((WebServiceException) e, codeErreur, cnamContext);
          break;
        case "ErreurFonctionnelleException":
          handleErreurFonctionnelleException((ErreurFonctionnelleException) e, codeErreur, cnamContext);
          break;
        // An EPrescriptionException is rethrown unchanged, so the catch below converts it as it
        // is.
        case "EPrescriptionException":
          throw (EPrescriptionException) e;
        default:
          // Any other exception becomes EPRESCRIPTION_CLIENT_000 with its message as a parameter,
          // or EPRESCRIPTION_CLIENT_015 when the message is null, and the context's login/logout
          // values are attached.
          EPrescriptionException ePrescriptionException =
            new EPrescriptionException(e.getMessage() == null ? "EPRESCRIPTION_CLIENT_015" : "EPRESCRIPTION_CLIENT_000", e.getMessage());
          ePrescriptionException.setLogIn(cnamContext.getLogIn());
          ePrescriptionException.setLogOut(cnamContext.getLogOut());
          throw ePrescriptionException;
      }
    } catch (CNAMException e2) {
      return objectManager.createErrorResult(e2);
    }
    return null;
  }


  private void handleSoapFaultException(SOAPFaultException e, String codeErreur, CNAMContext cnamContext) throws CNAMException {
    // The fault message is passed as the constructor's code argument; mapSoapFaultException then
    // fills in the rest from the fault, codeErreur and the context before the throw.
    EPrescriptionException ePrescriptionException = new EPrescriptionException(getFaultMessage(e));
    mapSoapFaultException(ePrescriptionException, e, codeErreur, cnamContext);
    throw ePrescriptionException;
  }

  private void handleWebServiceException(WebServiceException e, String codeErreur, CNAMContext cnamContext) throws CNAMException {
    // Vérifier si c'est un problème de timeout
    handleTimeout(e, cnamContext);

    // Sinon gérer comme une erreur standard
    String faultMsg = getFaultMessage(e);
    String errorCode = getErrorCode(e, codeErreur);
    EPrescriptionException ePrescriptionException = new EPrescriptionException(errorCode, faultMsg);
    ePrescriptionException.setLogIn(cnamContext.getLogIn());
    ePrescriptionException.setLogOut(cnamContext.getLogOut());
    throw ePrescriptionException;
  }

  private void handleErreurFonctionnelleException(ErreurFonctionnelleException e, String codeErreur, CNAMContext cnamContext) throws CNAMException {
    // codeErreur must be non-null since concat is called on it; for example X becomes X_ERR.
    String errorCode = codeErreur.concat("_ERR");
    // The single-argument constructor treats the functional message as a bundle code; the error
    // code is replaced right after, and the functional error's own code is kept as the detail
    // code.
    EPrescriptionException ePrescriptionException = new EPrescriptionException(e.getMessage());
    ePrescriptionException.setErrorCode(errorCode);
    ePrescriptionException.setDetailCode(e.getErrorCode());
    ePrescriptionException.setDetailLabel(e.getDetailLabel());
    ePrescriptionException.setLogIn(cnamContext.getLogIn());
    ePrescriptionException.setLogOut(cnamContext.getLogOut());
    throw ePrescriptionException;
  }

}
