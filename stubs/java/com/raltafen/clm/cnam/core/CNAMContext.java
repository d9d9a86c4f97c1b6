// Stand-in for the maker's CLM framework (not served by any registry): parameters, SOAP logs, security and card of the process.
package com.raltafen.clm.cnam.core;

import com.raltafen.clm.regulatory.model.CPSCard;
import com.raltafen.clm.security.CLMSecurityContext;
import com.raltafen.clm.security.resip.DaemonConfig;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CNAMContext {

    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, Object> psAssertions = new HashMap<>();
    private final CLMSecurityContext securityContext = new CLMSecurityContext();
    private final DaemonConfig daemonConfig = new DaemonConfig();
    private String logIn;
    private String logOut;
    private CPSCard cpsSessionInfo;

    public boolean shouldAnonymizeCxfLogs() {
        return !"false".equalsIgnoreCase(parameters.get("cnam.logs.anonymize"));
    }

    public void clear() {
        parameters.clear();
        psAssertions.clear();
        logIn = null;
        logOut = null;
        cpsSessionInfo = null;
    }
}
