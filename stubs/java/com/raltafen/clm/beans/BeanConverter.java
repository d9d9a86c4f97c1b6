// Stand-in for the maker's CLM framework (not served by any registry): fills beans from prefixed parameter keys, dumps them for logs.
package com.raltafen.clm.beans;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import lombok.Setter;

import org.springframework.beans.BeanWrapperImpl;

public class BeanConverter {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Setter
    private String prefix = "";

    public void putMetadata(Object bean, Map<String, String> params) {
        BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
        wrapper.setAutoGrowNestedPaths(true);
        params.forEach((key, value) -> {
            String path = key.startsWith(prefix) ? key.substring(prefix.length()) : null;
            if (path != null && wrapper.isWritableProperty(path)) {
                wrapper.setPropertyValue(path, value);
            }
        });
    }

    public String getMetadataAsTree(Object bean) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return String.valueOf(bean);
        }
    }
}
