/*
 * Trades a JWT for a Salesforce access token at the configured OAuth token URL.
 */
package com.lanrizo.serviceimpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanrizo.config.AppConfig;
import com.lanrizo.constants.MessageConstants;
import com.lanrizo.exception.AccessTokenException;
import com.lanrizo.service.IGenerateSalesforceAccessTokenService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class GenerateSalesforceAccessTokenServiceImpl implements IGenerateSalesforceAccessTokenService {

	@Autowired
	private WebClient.Builder webClientBuilder;

	private WebClient webClient;

	@Autowired
	private AppConfig appConfig;

	/**
	 * Builds the WebClient once, as ApiServiceImpl does, instead of on every token request.
	 */
	@PostConstruct
	public void init() {
		this.webClient = webClientBuilder.build();
	}

	/**
	 * A refused call or an answer without an access token becomes an AccessTokenException.
	 */
	@Override
	public Mono<String> getAccessToken(String jwt) {
		return webClient.post().uri(appConfig.getAuthTokenURL())
				.contentType(MediaType.APPLICATION_FORM_URLENCODED).bodyValue(MessageConstants.GRANT_TYPE + jwt)
				.retrieve().bodyToMono(JsonNode.class)
				.map(body -> body.get(MessageConstants.ACCESS_TOKEN).asText())
				.onErrorMap(e -> new AccessTokenException(MessageConstants.ACCESS_TOKEN_ERROR));
	}
}
