/*
 * Shared validation helpers for request services. Each check throws EPrescriptionException with a
 * client error code and the offending value or field label. Most checks let blank or null input
 * pass and leave presence to checkNull and checkList. Enum checks compare the input against the
 * constant names, or against getValue for prescribed element types.
 */
package com.raltafen.clm.eprescription.v2.util;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.raltafen.clm.eprescription.v2.model.IdentifiantsPrescripteur;
import com.raltafen.clm.eprescription.v2.model.SousTypesPrescription;
import com.raltafen.clm.eprescription.v2.model.TypesElementPrescrit;
import com.raltafen.clm.eprescription.v2.model.TypesPrescription;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class EPrescriptionAbstractService {
    protected void checkDate(String date) throws EPrescriptionException {
        if (!isDateValid(date)) {
            throw new EPrescriptionException("EPRESCRIPTION_CLIENT_011", date);
        }
    }

    /**
     * Blank dates count as valid. Otherwise only the shape is checked: four, two and two digits
     * separated by hyphens, so month and day ranges are not verified.
     */
    protected static boolean isDateValid(String date) {
        if (StringUtils.isBlank(date)) {
            return true;
        }
        return date.matches("^\\d{4}-\\d{2}-\\d{2}$");
    }

    /**
     * Length comes from toString, so non-string objects are measured by their text; a value of
     * length 10 checked against size 9 throws with detail "=9".
     */
    protected void checkStaticSize(Object object, Integer size, String message) throws EPrescriptionException {

        String nullSafeString = null != object ? object.toString() : null;
        if (StringUtils.isNotBlank(nullSafeString) && nullSafeString.length() != size) {
            throw new EPrescriptionException("EPRESCRIPTION_CLIENT_013", "=" + size, message);
        }
    }

    /**
     * Works like checkStaticSize, except that only longer values fail, with a detail such as
     * "<=9".
     */
    protected void checkMaxSize(Object object, Integer size, String message) throws EPrescriptionException {

        String nullSafeString = null != object ? object.toString() : null;
        if (StringUtils.isNotBlank(nullSafeString) && nullSafeString.length() > size) {
            throw new EPrescriptionException("EPRESCRIPTION_CLIENT_013", "<=" + size, message);
        }
    }

    /**
     * Cuts the value instead of rejecting it: a 12-character string with size 10 returns its first
     * 10 characters, while null and shorter strings come back unchanged.
     */
    protected String checkSizeForTruncation(String object, Integer size) {
        if (object != null && object.length() > size) {
            return object.substring(0, size);
        }
        return object;
    }

    /**
     * Strings must be non-blank and any other type just non-null, so an empty list passes here and
     * needs checkList.
     */
    protected static void checkNull(Object object, String message) throws EPrescriptionException {
        if (object instanceof String) {
            if (StringUtils.isBlank((String) object)) {
                throw new EPrescriptionException("EPRESCRIPTION_CLIENT_012", message);
            }
        } else if (object == null) {
            throw new EPrescriptionException("EPRESCRIPTION_CLIENT_012", message);
        }
    }

    protected void checkList(List<?> list, String message) throws EPrescriptionException {
        if (CollectionUtils.isEmpty(list)) {
            throw new EPrescriptionException("EPRESCRIPTION_CLIENT_012", message);
        }
    }

    protected void checkIdentifiants(String identifiants) throws EPrescriptionException {
        checkEnum(identifiants, Stream.of(IdentifiantsPrescripteur.values()).map(IdentifiantsPrescripteur::name).collect(Collectors.toList()), "EPRESCRIPTION_CLIENT_021");
    }

    protected void checkSousTypesPrescription(String type) throws EPrescriptionException {
        checkEnum(type, Stream.of(SousTypesPrescription.values()).map(SousTypesPrescription::name).collect(Collectors.toList()), "EPRESCRIPTION_CLIENT_014");
    }

    protected void checkTypesPrescription(String type) throws EPrescriptionException {
        checkEnum(type, Stream.of(TypesPrescription.values()).map(TypesPrescription::name).collect(Collectors.toList()), "EPRESCRIPTION_CLIENT_014");
    }

    protected void checkTypesElementPrescrit(String type) throws EPrescriptionException {
        checkEnum(type, Stream.of(TypesElementPrescrit.values()).map(TypesElementPrescrit::getValue).collect(Collectors.toList()), "EPRESCRIPTION_CLIENT_022");
    }

    /**
     * The match is exact and case-sensitive through List.contains, and a blank input skips the
     * check entirely.
     */
    private void checkEnum(String input, List<?> list, String errorCode) throws EPrescriptionException {
        if (StringUtils.isNotBlank(input) && !list.contains(input)) {
            throw new EPrescriptionException(errorCode, input);
        }
    }
}
