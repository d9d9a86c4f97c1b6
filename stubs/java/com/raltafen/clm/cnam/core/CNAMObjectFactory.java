// Stand-in for the maker's CLM framework (not served by any registry): shared bean converter and LPS instance id.
package com.raltafen.clm.cnam.core;

import com.raltafen.clm.beans.BeanConverter;

import java.util.Map;
import java.util.UUID;

import lombok.Getter;

public enum CNAMObjectFactory {
    INSTANCE;

    @Getter
    private final BeanConverter beanConverter = new BeanConverter();
    private final String instanceId = UUID.randomUUID().toString();

    public void setContexteLpsInstanceV2InParams(Map<String, String> params) {
        params.putIfAbsent("contexteLPS.LPS.instance", instanceId);
    }
}
