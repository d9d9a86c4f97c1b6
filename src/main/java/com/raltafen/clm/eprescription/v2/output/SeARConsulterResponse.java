/*
 * Consultation answer holding the patient, prescripteur and prescription from the service answer,
 * or only the inherited error fields when built from an ErrorResult. callSuper puts those fields
 * into equals, hashCode and toString.
 */
package com.raltafen.clm.eprescription.v2.output;

import ir.creerepresc.v2.PATIENTSECREEREPRESCR;
import ir.creerepresc.v2.PRESCRIPTEURSECREEREPRESCR;
import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SeARConsulterResponse extends ErrorResult {
    private PATIENTSECREEREPRESCR patient;
    private PRESCRIPTEURSECREEREPRESCR prescripteur;
    private PRESCRIPTIONSECREEREPRESCR prescription;
}
