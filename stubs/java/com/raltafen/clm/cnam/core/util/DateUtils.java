// Stand-in for the maker's CLM framework (not served by any registry): current date and time in UTC for the SOAP headers.
package com.raltafen.clm.cnam.core.util;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public enum DateUtils {
    INSTANCE;

    public XMLGregorianCalendar currentXMLDateUTC() {
        return DatatypeFactory.newDefaultInstance()
                .newXMLGregorianCalendar(GregorianCalendar.from(ZonedDateTime.now(ZoneOffset.UTC)));
    }
}
