// Stand-in for the maker's CLM framework (not served by any registry): CXF port creation with logs kept in the context, checks and fault mapping.
package com.raltafen.clm.cnam.core.impl;

import com.raltafen.clm.beans.BeanConverter;
import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CNAMObjectFactory;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.soap.SOAPFaultException;

import java.net.SocketTimeoutException;
import java.net.http.HttpTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.cxf.ext.logging.LoggingFeature;
import org.apache.cxf.ext.logging.event.EventType;
import org.apache.cxf.ext.logging.event.LogEvent;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

public abstract class AbstractCNAMService {

    private static final Pattern PATIENT = Pattern.compile("<(\\w+:)?PATIENT[\\s>].*?</(\\w+:)?PATIENT>", Pattern.DOTALL);

    protected BeanConverter getBeanConverter() {
        return CNAMObjectFactory.INSTANCE.getBeanConverter();
    }

    protected Object createService(Class<?> type, String endpoint, boolean anonymize) {
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setServiceClass(type);
        factory.setAddress(endpoint);
        LoggingFeature logging = new LoggingFeature();
        logging.setSender(event -> keepLog(event, anonymize));
        factory.getFeatures().add(logging);
        return factory.create();
    }

    private static void keepLog(LogEvent event, boolean anonymize) {
        String payload = anonymize && event.getPayload() != null
                ? PATIENT.matcher(event.getPayload()).replaceAll(
                        m -> Matcher.quoteReplacement(m.group().replaceAll(">[^<]*[^<\\s][^<]*<", ">***<")))
                : event.getPayload();
        if (event.getType() == EventType.REQ_OUT) {
            CNAMContextHolder.currentContext().setLogOut(payload);
        } else if (event.getType() == EventType.RESP_IN || event.getType() == EventType.FAULT_IN) {
            CNAMContextHolder.currentContext().setLogIn(payload);
        }
    }

    protected void initService(Object port, CNAMContext context, String endpoint) {
        ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        context.getSecurityContext().getKeyStoreInfo().setNameId(
                context.getParameters().get("porteur.caracteristiquesNationales.identifiantNational.value"));
    }

    protected void check(CNAMContext context, boolean keyStoreRequired, TLSActions action) throws CNAMException {
        if (keyStoreRequired && StringUtils.isBlank(context.getSecurityContext().getKeyStoreInfo().getNameId())) {
            throw error("CNAM_INIT_001", "Client non initialisé : appeler init avant ce service", null, context);
        }
    }

    protected String getFaultMessage(Exception e) {
        return e instanceof SOAPFaultException ? ((SOAPFaultException) e).getFault().getFaultString() : e.getMessage();
    }

    protected void mapSoapFaultException(CNAMException target, SOAPFaultException fault, String codeErreur,
            CNAMContext context) {
        target.setErrorCode(codeErreur);
        target.setDetailCode(fault.getFault().getFaultCode());
        target.setDetailLabel(fault.getFault().getFaultString());
        target.setLogIn(context.getLogIn());
        target.setLogOut(context.getLogOut());
    }

    protected void handleTimeout(Exception e, CNAMContext context) throws CNAMException {
        if (ExceptionUtils.indexOfType(e, SocketTimeoutException.class) >= 0
                || ExceptionUtils.indexOfType(e, HttpTimeoutException.class) >= 0) {
            throw error("CNAM_TIMEOUT_001", "Délai d'attente dépassé lors de l'appel du service", e, context);
        }
    }

    protected String getErrorCode(Exception e, String codeErreur) {
        return codeErreur;
    }

    private static CNAMException error(String code, String message, Exception cause, CNAMContext context) {
        CNAMException exception = new CNAMException(message, cause);
        exception.setErrorCode(code);
        exception.setLogIn(context.getLogIn());
        exception.setLogOut(context.getLogOut());
        return exception;
    }
}
