package com.raltafen.clm.eprescription.v2.qrcode;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"N", "I", "T", "R"})
public class EPUDataSchema {
    /** Numéro de la prescription. */
    @JsonProperty("N")
    public String n;

    /** Identifiant du prescripteur. */
    @JsonProperty("I")
    public String i;

    /** Type de l'identifiant du prescripteur (AM, FINESS). */
    @JsonProperty("T")
    public String t;

    /** Numéro RPPS du prescripteur. */
    @JsonProperty("R")
    public String r;
}
