/*
 * Binds every salesforce.* property into one Spring bean, so other beans can inject a single
 * object instead of reading each key on their own. The getters below return the fields as bound,
 * and Lombok's @Data adds setters, equals, hashCode and toString.
 */
package com.lanrizo.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "salesforce")
@Data
public class AppConfig {

    /**
     * Spring's relaxed binding fills this field from salesforce.fin-acct-url or
     * salesforce.finAcctUrl. A key that is absent leaves the field null, and startup does not
     * fail.
     */
    private String finAcctUrl;
    private String faConditionsUrl;
    private String baseurl;
    private String authTokenURL;
    private String personCustomerUrl;
    private String businessCustomersUrl;
    private String personAcctRecordTypeId;
    private String businessAcctRecordTypeId;

    // Getters
    public String getFinAcctUrl() {
        return finAcctUrl;
    }

    public String getFaConditionsUrl() {
        return faConditionsUrl;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public String getAuthTokenURL() {
        return authTokenURL;
    }

    public String getPersonCustomerUrl() {
        return personCustomerUrl;
    }

    public String getBusinessCustomersUrl() {
        return businessCustomersUrl;
    }

    public String getPersonAcctRecordTypeId() {
        return personAcctRecordTypeId;
    }

    public String getBusinessAcctRecordTypeId() {
        return businessAcctRecordTypeId;
    }

}
