/*
 * Maps answers from the create, consult and search services into the SeAR response types, or fills
 * those same types with error fields. Each success mapper first turns a non-null ERREUR in the
 * answer into ErreurFonctionnelleException, so no response is built for an answer that carries an
 * error. Each error overload takes an ErrorResult, such as one built by createErrorResult, and
 * copies its six fields through copyError. The class holds no state.
 */
package com.raltafen.clm.eprescription.v2.impl;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.eprescription.v2.ErreurFonctionnelleException;
import com.raltafen.clm.eprescription.v2.output.ErrorResult;
import com.raltafen.clm.eprescription.v2.output.SeARConsulterResponse;
import com.raltafen.clm.eprescription.v2.output.SeARCreerResponse;
import com.raltafen.clm.eprescription.v2.output.SeARRechercherResponse;

import ir.ar_conseprescr.v2.SEARCONSEPRESCRSEARCONSEPRESCR;
import ir.ar_creereprescr.v2.SEARCREEREPRESCRSEARCREEREPRESCR;
import ir.ar_recheprescr.v2.SEARRECHEPRESCRSEARRECHEPRESCR;
import ir.e_prescr.v2.ERREUR;

public class ObjectManagerImpl {

    /**
     * Copies the six error fields of a CNAMException one to one, with the message taken from
     * getMessage. The result can then feed the error overloads below.
     */
    public ErrorResult createErrorResult(CNAMException e) {
        ErrorResult result = new ErrorResult();
        result.setErreurCode(e.getErrorCode());
        result.setErreurMessage(e.getMessage());
        result.setErreurDetailCode(e.getDetailCode());
        result.setErreurDetailLabel(e.getDetailLabel());
        result.setLogIn(e.getLogIn());
        result.setLogOut(e.getLogOut());
        return result;
    }

    public SeARCreerResponse createEpuArResult(SEARCREEREPRESCRSEARCREEREPRESCR ar) throws ErreurFonctionnelleException {
        // The check runs before the response is built, so a failed creation never yields a
        // response with a number.
        checkErreur(ar.getERREUR());
        SeARCreerResponse response = new SeARCreerResponse();
        response.setNumero(ar.getNumero());
        return response;
    }

    public SeARCreerResponse createEpuArResult(ErrorResult error) {
        return copyError(error, new SeARCreerResponse());
    }

    public SeARConsulterResponse consultEpuArResult(SEARCONSEPRESCRSEARCONSEPRESCR ar) throws ErreurFonctionnelleException {
        checkErreur(ar.getERREUR());
        SeARConsulterResponse response = new SeARConsulterResponse();
        response.setPatient(ar.getPATIENT());
        response.setPrescripteur(ar.getPRESCRIPTEUR());
        response.setPrescription(ar.getPRESCRIPTION());
        return response;
    }

    public SeARConsulterResponse consultEpuArResult(ErrorResult error) {
        return copyError(error, new SeARConsulterResponse());
    }

    public SeARRechercherResponse rechEpuArResult(SEARRECHEPRESCRSEARRECHEPRESCR ar) throws ErreurFonctionnelleException {
        checkErreur(ar.getERREUR());
        SeARRechercherResponse response = new SeARRechercherResponse();
        response.setPrescriptions(ar.getPRESCRIPTION());
        return response;
    }

    public SeARRechercherResponse rechEpuArResult(ErrorResult error) {
        return copyError(error, new SeARRechercherResponse());
    }

    /**
     * Only presence matters here: code, libelle and detail go into the exception as they are, even
     * when null.
     */
    private void checkErreur(ERREUR erreur) throws ErreurFonctionnelleException {
        if (erreur != null) {
            throw new ErreurFonctionnelleException(erreur.getCode(), erreur.getLibelle(), erreur.getDetail());
        }
    }

    /**
     * Generic over the response type, so each error overload gets back its own subclass, such as
     * SeARCreerResponse. The ErrorResult fields are set and the subclass fields stay null.
     */
    private <T extends ErrorResult> T copyError(ErrorResult error, T response) {
        response.setErreurCode(error.getErreurCode());
        response.setErreurMessage(error.getErreurMessage());
        response.setErreurDetailCode(error.getErreurDetailCode());
        response.setErreurDetailLabel(error.getErreurDetailLabel());
        response.setLogIn(error.getLogIn());
        response.setLogOut(error.getLogOut());
        return response;
    }
}
