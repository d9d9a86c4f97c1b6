// Stand-in for the maker's CLM framework (not served by any registry): masks identifiers, NIR and tokens before logging parameters.
package com.raltafen.clm.cnam.core.util;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class AnonymizerUtil {

    private static final Pattern SENSITIVE = Pattern.compile("(?i).*(identifiant|nir|token).*");

    private AnonymizerUtil() {
    }

    public static Map<String, String> anonymizeLogsForParameters(Map<String, String> parameters) {
        Map<String, String> copy = new TreeMap<>(parameters);
        copy.replaceAll((key, value) -> value != null && SENSITIVE.matcher(key).matches() ? "***" : value);
        return copy;
    }
}
