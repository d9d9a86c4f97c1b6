// Stand-in for the maker's CLM framework (not served by any registry): the profession codes read from a CPS card.
package com.raltafen.clm.regulatory.model;

import lombok.Data;
import lombok.Getter;

@Getter
public class CPSCard {

    private final InfosPS infosPS = new InfosPS();

    @Data
    public static class InfosPS {
        private String codeProfessionPS;
        private String codeProfessionPF;
    }
}
