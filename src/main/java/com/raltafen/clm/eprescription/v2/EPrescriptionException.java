package com.raltafen.clm.eprescription.v2;

import com.raltafen.clm.cnam.core.CNAMException;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Labels are always resolved from the French bundle, whatever the default locale is.
 */
public class EPrescriptionException extends CNAMException {

  /**
   * Loaded once when the class is initialised. A missing bundle makes the class fail to load.
   */
  private static final ResourceBundle BUNDLE =
      ResourceBundle.getBundle("com.raltafen.clm.eprescription.v2.i18n.exception", Locale.FRENCH);

  /**
   * Instantiates a new e-prescription exception.
   *
   * @param code the code erreur
   * @param parameters the parameters
   */
  public EPrescriptionException(final String code, final String... parameters) {
    super(getErrorLabel(BUNDLE, code, parameters));
    setErrorCode(code);
  }

  /**
   * Instantiates a new e-prescription exception.
   *
   * @param code the code
   * @param cause the cause
   * @param parameters the parameters
   */
  public EPrescriptionException(
      final String code, final Throwable cause, final String... parameters) {
    super(getErrorLabel(BUNDLE, code, parameters), cause);
    setErrorCode(code);
  }

  /**
   * Resolves a label without creating an exception.
   */
  public static String getError(final String code, final String... parameters) {
    return getErrorLabel(BUNDLE, code, parameters);
  }
}
