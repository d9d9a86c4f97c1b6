/*
 * Error fields shared by the three response subclasses, filled by ObjectManagerImpl from a
 * CNAMException or another ErrorResult.
 */
package com.raltafen.clm.eprescription.v2.output;

import lombok.Data;

@Data
public class ErrorResult {
    private String erreurCode;
    private String erreurMessage;
    private String erreurDetailCode;
    private String erreurDetailLabel;
    private String logIn;
    private String logOut;
}
