/*
 * Fetches a Key Vault secret value by name, blocking the calling thread until the asynchronous
 * client responds.
 */
package com.lanrizo.helper;

import com.azure.security.keyvault.secrets.SecretAsyncClient;
import com.azure.security.keyvault.secrets.models.KeyVaultSecret;

import org.springframework.stereotype.Component;

@Component
public class SecretClientWrapper {

	private final SecretAsyncClient secretAsyncClient;

	public SecretClientWrapper(SecretAsyncClient secretAsyncClient) {
		this.secretAsyncClient = secretAsyncClient;
	}

	public String getSecret(String secretKey) {
		// block() makes the async call synchronous; Reactor rejects it on non-blocking threads, so
		// call this outside reactive pipelines.
		KeyVaultSecret secret = secretAsyncClient.getSecret(secretKey).block();
		return secret.getValue();
	}
}
