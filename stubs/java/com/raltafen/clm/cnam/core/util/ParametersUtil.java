// Stand-in for the maker's CLM framework (not served by any registry): cleaning and v2 renaming of the init parameters.
package com.raltafen.clm.cnam.core.util;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class ParametersUtil {

    private ParametersUtil() {
    }

    public static void cleanEmptyParameters(Map<String, String> parameters) {
        parameters.values().removeIf(StringUtils::isBlank);
    }

    public static void formatParameters(Map<String, String> parameters) {
        parameters.replaceAll((key, value) -> StringUtils.trim(value));
    }

    public static void updateContextLPStoV2(Map<String, String> parameters) {
        String idam = parameters.remove("contexteLPS.LPS.IDAM");
        if (idam != null) {
            parameters.putIfAbsent("contexteLPS.LPS.IDAM.value", idam);
        }
    }
}
