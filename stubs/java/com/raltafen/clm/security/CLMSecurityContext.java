// Stand-in for the maker's CLM framework (not served by any registry): CPS access state and key store of the process.
package com.raltafen.clm.security;

import lombok.Data;

@Data
public class CLMSecurityContext {
    private boolean cpsFrameEnabled;
    private boolean initialized;
    private CPSAccessMode cpsAccessMode = CPSAccessMode.STANDARD;
    private KeyStoreInfo keyStoreInfo = new KeyStoreInfo();
}
