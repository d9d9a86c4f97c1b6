// Stand-in for the maker's CLM framework (not served by any registry): checks of the common init parameters.
package com.raltafen.clm.cnam.core.util;

import com.raltafen.clm.cnam.core.CNAMException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class Validator {

    private Validator() {
    }

    public static void validateIdFacturation(String idFacturation) throws CNAMException {
        if (idFacturation == null || !idFacturation.matches("\\d{9}")) {
            throw error("CNAM_PARAM_001", "Paramètre identifiant.facturation invalide : 9 chiffres attendus");
        }
    }

    public static void validateApCVToken(Map<String, String> parameters) throws CNAMException {
        String token = parameters.get("apCV.token");
        if (token != null && !token.matches("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+){2}")) {
            throw error("CNAM_PARAM_002", "Paramètre apCV.token invalide : jeton en trois parties base64url attendu");
        }
    }

    public static void validateVersionCommercialeParameter(Map<String, String> parameters) throws CNAMException {
        if (StringUtils.isBlank(parameters.get("contexteLPS.LPS.versionCommerciale"))) {
            throw error("CNAM_PARAM_003", "Paramètre contexteLPS.LPS.versionCommerciale obligatoire");
        }
    }

    private static CNAMException error(String code, String message) {
        CNAMException exception = new CNAMException(message);
        exception.setErrorCode(code);
        return exception;
    }
}
