// Stand-in for the maker's CLM framework (not served by any registry): reads a SOAP response body saved as an XML file.
package com.raltafen.clm.cnam.core.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;

import javax.xml.transform.stream.StreamSource;

public final class XmlResponseReader {

    private XmlResponseReader() {
    }

    public static <T> T readResponse(String file, Class<T> type) throws JAXBException {
        return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StreamSource(new File(file)), type).getValue();
    }
}
