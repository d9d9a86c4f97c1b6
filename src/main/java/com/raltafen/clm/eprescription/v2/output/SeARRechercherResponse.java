/*
 * Search answer holding the prescriptions list from the service answer, plus inherited error
 * fields that callSuper includes in equality and toString.
 */
package com.raltafen.clm.eprescription.v2.output;

import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SeARRechercherResponse extends ErrorResult {
    private List<PRESCRIPTIONSECREEREPRESCR> prescriptions;
}
