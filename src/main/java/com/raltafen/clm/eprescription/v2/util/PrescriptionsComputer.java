/*
 * Builds prescription identifiers from a date and serializes objects to JSON. An identifier joins
 * four Base32Cnam-encoded parts, each left-padded with zeros: whole days since a fixed reference
 * day, tenths of a second since midnight, milliseconds since midnight, and a random number.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class PrescriptionsComputer {
    /**
     * SimpleDateFormat changes its own state while parsing and formatting, and these formatters
     * belong to the instance, so one instance should not be used from several threads at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

    /**
     * The dot is unescaped, so any single character is accepted between the seconds and the tenth
     * digit.
     */
    private static final Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{1})");
    private static final SecureRandom RANDOM = new SecureRandom();
    private final ObjectMapper om;

    /**
     * Null properties and null contents are left out of the serialized JSON.
     */
    public PrescriptionsComputer() {
        this.om = new ObjectMapper();
        this.om.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));

    }

    public String serialize(Object object) throws EPrescriptionException {
        try {
            return om.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            log.error(e.getMessage(), e);
            throw new EPrescriptionException("serialize", e.getMessage());
        }
    }

    /**
     * Returns tenths of a second: "13:45:07.3" gives 13*36000 + 45*600 + 7*10 + 3 = 495073.
     */
    private static Long timeParseRegExp(String text) {
        Matcher m = pattern.matcher(text);
        if (m.matches()) {
            return Long.parseLong(m.group(1)) * 60 * 60 * 10 + Long.parseLong(m.group(2)) * 60 * 10 + Long.parseLong(m.group(3)) * 10 + Long.parseLong(m.group(4));
        }
        throw new IllegalArgumentException("Invalid format " + text);
    }

    private ZonedDateTime getZonedDateTime(String date) throws ParseException {
        return dateFormat.parse(date).toInstant().atZone(ZoneId.systemDefault());
    }

    private String getOffsetId(ZonedDateTime zonedDateTime) {
        return zonedDateTime.getOffset().getId();
    }

    public String generatePrescriptionId(Date date) throws EPrescriptionException {
        try {
            ZonedDateTime dateRef = getZonedDateTime("01/01/2014");
            ZonedDateTime dateAfterParse = getZonedDateTime(dateFormat.format(date));

            // If the date's offset is one hour ahead of the reference's, the span is a whole
            // number of days minus an hour, which toDays would round down; adding the hour
            // restores the count.
            if (!getOffsetId(dateAfterParse).equals(getOffsetId(dateRef))) {
                dateAfterParse = dateAfterParse.plusHours(1);
            }

            Duration duration = Duration.between(dateRef, dateAfterParse);

            // Padding lengthens short codes but never truncates long ones. The time is cut to
            // tenths before parsing. The third part reformats and reparses the date to get
            // milliseconds since local midnight, so 13:45:07.300 gives 49507300.
            return String.format("%4s", Base32Cnam.encode(duration.toDays())).replace(' ', '0')
                    .concat(String.format("%4s", Base32Cnam.encode(timeParseRegExp(timeFormat.format(date).substring(0, 10)))).replace(' ', '0'))
                    .concat(String.format("%6s", Base32Cnam.encode(dateTimeFormat.parse(dateTimeFormat.format(date)).getTime() - dateFormat.parse(dateFormat.format(date)).getTime())).replace(' ', '0'))
                    .concat(String.format("%4s", Base32Cnam.encode(RANDOM.nextInt(999999))).replace(' ', '0'));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new EPrescriptionException("PR_NP", e.getMessage());
        }
    }
}
