// Stand-in for the maker's CLM framework (not served by any registry): the key store holder's identifier.
package com.raltafen.clm.security;

import lombok.Data;

@Data
public class KeyStoreInfo {
    private String nameId;
}
