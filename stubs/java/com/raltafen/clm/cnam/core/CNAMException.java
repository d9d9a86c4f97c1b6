// Stand-in for the maker's CLM framework (not served by any registry): base exception of the CNAM clients.
package com.raltafen.clm.cnam.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CNAMException extends Exception {

    private String errorCode;
    private String detailCode;
    private String detailLabel;
    private String logIn;
    private String logOut;

    public CNAMException(String message) {
        super(message);
    }

    public CNAMException(String message, Throwable cause) {
        super(message, cause);
    }

    protected static String getErrorLabel(ResourceBundle bundle, String code, String... parameters) {
        return code != null && bundle.containsKey(code)
                ? MessageFormat.format(bundle.getString(code), (Object[]) parameters) : code;
    }
}
