// Stand-in for the maker's CLM framework (not served by any registry): a request to the card daemon.
package com.raltafen.clm.security.resip;

import lombok.Data;

@Data
public class DaemonInput {

    public enum Function {
        INIT,
        CHECK
    }

    private String cpsResource;
    private Function function;
}
