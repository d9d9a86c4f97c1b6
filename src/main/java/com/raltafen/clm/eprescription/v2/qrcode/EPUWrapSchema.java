/*
 * Top-level JSON object of the QR code content. It is written as S (version) then D (data), and
 * null members are left out, for example {"S":{"V":1},"D":{...}}.
 */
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
@JsonPropertyOrder({"S", "D"})
public class EPUWrapSchema {
    @JsonProperty("S")
    public EPUVersionSchema s;

    @JsonProperty("D")
    public EPUDataSchema d;
}
