package com.lanrizo.service;

import reactor.core.publisher.Mono;

/**
 * Service interface for generating Salesforce access tokens.
 */
public interface IGenerateSalesforceAccessTokenService {

    /**
     * Retrieves a Salesforce access token.
     *
     * @param jwt The JWT to be used for generating the access token
     * @return A Mono containing the access token as a String
     */
    public Mono<String> getAccessToken(String jwt);
}
