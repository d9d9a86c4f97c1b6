/*
 * Functional error holding its own error code, message and optional detail label, which the client
 * base class wraps with an _ERR suffixed code.
 */
package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.cnam.core.CNAMException;

public class ErreurFonctionnelleException extends CNAMException {

  public ErreurFonctionnelleException(String errorCode, String message) {
    super(message);
    setErrorCode(errorCode);
  }

  public ErreurFonctionnelleException(String errorCode, String message, String detailLabel) {
    super(message);
    setErrorCode(errorCode);
    setDetailLabel(detailLabel);
  }

}
