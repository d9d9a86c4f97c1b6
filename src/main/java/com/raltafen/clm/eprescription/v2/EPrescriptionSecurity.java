/*
 * Reads the practitioner's CPS card through one of two routes and returns the card read. With the
 * frame option on, it calls the daemon, asking it to check an already initialized security context
 * or to initialize it first; otherwise it reads the card directly through the crypto library.
 * Errors from either route are logged and rethrown as EPrescriptionException PR_HORS_EPU_2D.
 */
package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cryptolib.CryptoLibException;
import com.raltafen.clm.cryptolib.CryptoLibWrapper;
import com.raltafen.clm.cryptolib.model.CheckResult;
import com.raltafen.clm.regulatory.model.CPSCard;
import com.raltafen.clm.security.CLMSecurityContext;
import com.raltafen.clm.security.CLMSecurityException;
import com.raltafen.clm.security.resip.CheckResponse;
import com.raltafen.clm.security.resip.DaemonConfig;
import com.raltafen.clm.security.resip.DaemonInput;
import com.raltafen.clm.security.resip.InitResponse;
import com.raltafen.clm.security.resip.ResipDaemonClient;

import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EPrescriptionSecurity {

  private static final Logger logger = LogManager.getLogger(EPrescriptionSecurity.class);

  public CPSCard readCPS(Boolean cpsFrameEnabled, String cpsResources, CNAMContext context)
      throws EPrescriptionException {

    final CLMSecurityContext clmSecurityContext = context.getSecurityContext();
    final DaemonConfig daemonConfig = context.getDaemonConfig();
    CPSCard cpsCard;

    try {
      // cpsFrameEnabled is a Boolean unboxed here, so it must be non-null; the frame flag is only
      // ever set to true by this method, never reset.
      if (cpsFrameEnabled) {
        clmSecurityContext.setCpsFrameEnabled(true);

        final DaemonInput daemonInput = new DaemonInput();
        daemonInput.setCpsResource(cpsResources);
        // An initialized security context gets a CHECK call to the daemon; an uninitialized one
        // gets INIT instead.
        if (clmSecurityContext.isInitialized()) {
          logger.debug("CLMSecurityContext initialized");
          daemonInput.setFunction(DaemonInput.Function.CHECK);
          CheckResponse checkResponse = ResipDaemonClient.callDaemon(daemonConfig, daemonInput);

          cpsCard = checkResponse.getCpsCard();

          // A non-OK check still returns the card the daemon sent; only the practitioner
          // assertions of the current thread-bound context are cleared, not those of the context
          // argument.
          if (checkResponse.getResult() != CheckResult.OK) {
            logger.debug("CheckResult : " + checkResponse.getResult().name());
            if (MapUtils.isNotEmpty(CNAMContextHolder.currentContext().getPsAssertions())) {
              logger.debug("Clearing assertions");
              CNAMContextHolder.currentContext().getPsAssertions().clear();
            }
          }
        } else {
          daemonInput.setFunction(DaemonInput.Function.INIT);
          InitResponse initResponse = ResipDaemonClient.callDaemon(daemonConfig, daemonInput);

          cpsCard = initResponse.getCpsCard();
        }
      } else {
        // The direct route switches the crypto library to report every error before reading the
        // card.
        CryptoLibWrapper.setMode(CryptoLibWrapper.Mode.DISPLAY_ALL_ERRORS);
        cpsCard = CryptoLibWrapper.readCard();
      }

    } catch (CLMSecurityException | CryptoLibException e) {
      logger.error(e.getMessage(), e);
      // The original message is passed as a parameter of the error label, and the cause itself is
      // only logged.
      throw new EPrescriptionException("PR_HORS_EPU_2D", e.getMessage());
    }

    return cpsCard;
  }
}
