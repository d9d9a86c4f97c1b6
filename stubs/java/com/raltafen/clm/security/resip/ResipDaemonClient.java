// Stand-in for the maker's CLM framework (not served by any registry): the card daemon answers from the card file of CryptoLibWrapper.
package com.raltafen.clm.security.resip;

import com.raltafen.clm.cryptolib.CryptoLibException;
import com.raltafen.clm.cryptolib.CryptoLibWrapper;
import com.raltafen.clm.cryptolib.model.CheckResult;
import com.raltafen.clm.regulatory.model.CPSCard;
import com.raltafen.clm.security.CLMSecurityException;

public final class ResipDaemonClient {

    private ResipDaemonClient() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T callDaemon(DaemonConfig config, DaemonInput input) throws CLMSecurityException {
        CPSCard card;
        try {
            card = CryptoLibWrapper.readCard();
        } catch (CryptoLibException e) {
            throw new CLMSecurityException(e.getMessage(), e);
        }
        return (T) (input.getFunction() == DaemonInput.Function.INIT
                ? new InitResponse(card) : new CheckResponse(card, CheckResult.OK));
    }
}
