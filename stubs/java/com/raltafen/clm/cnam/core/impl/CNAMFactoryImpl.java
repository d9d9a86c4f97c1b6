// Stand-in for the maker's CLM framework (not served by any registry): the Spring context of META-INF/cnam/*.xml, built on first use.
package com.raltafen.clm.cnam.core.impl;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class CNAMFactoryImpl {

    private static ApplicationContext applicationContext;

    private CNAMFactoryImpl() {
    }

    public static synchronized ApplicationContext getApplicationContext() {
        if (applicationContext == null) {
            applicationContext = new ClassPathXmlApplicationContext("classpath*:META-INF/cnam/*.xml");
        }
        return applicationContext;
    }
}
