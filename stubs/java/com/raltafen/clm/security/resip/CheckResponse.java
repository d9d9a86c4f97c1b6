// Stand-in for the maker's CLM framework (not served by any registry): the card daemon's answer to CHECK.
package com.raltafen.clm.security.resip;

import com.raltafen.clm.cryptolib.model.CheckResult;
import com.raltafen.clm.regulatory.model.CPSCard;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CheckResponse {
    private CPSCard cpsCard;
    private CheckResult result;
}
