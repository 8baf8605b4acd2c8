/*
 * Builds the asynchronous Key Vault secret client bean from four azure.* properties. The client
 * id, secret and tenant make up a client-secret credential, and the vault URL picks which vault to
 * read.
 */
package com.lanrizo.config;

import com.azure.identity.ClientSecretCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.security.keyvault.secrets.SecretAsyncClient;
import com.azure.security.keyvault.secrets.SecretClientBuilder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecretClientConfiguration {

	@Value("${azure.clientId}")
	private String clientId;

	@Value("${azure.tenantId}")
	private String tenantId;

	@Value("${azure.clientSecret}")
	private String clientSecret;

	@Value("${azure.vaultUrl}")
	private String vaultUrl;


	@Bean
	public SecretAsyncClient reactiveSecretClient() {
		ClientSecretCredential clientSecretCredential = new ClientSecretCredentialBuilder().clientId(clientId)
				.clientSecret(clientSecret).tenantId(tenantId).build();

		// The async client returns Reactor Mono values, which callers can compose into reactive
		// pipelines without blocking.
		return new SecretClientBuilder().vaultUrl(vaultUrl).credential(clientSecretCredential).buildAsyncClient();
	}

}
