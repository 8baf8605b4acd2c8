/*
 * Serves two endpoints under /api/financial-accounts. A PUT forwards a list of financial account
 * DTOs to the service. A GET reads four named secrets from Key Vault and returns them joined into
 * one string.
 */
package com.lanrizo.controller;

import com.azure.security.keyvault.secrets.SecretAsyncClient;
import com.lanrizo.dto.FinancialAccountDTO;
import com.lanrizo.service.IFinancialAccountService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/api/financial-accounts")
public class FinancialAccountController {

	@Autowired
	private IFinancialAccountService financialAccountService;

	@Autowired
	private SecretAsyncClient reactiveSecretClient;

		
	@PutMapping("/composite-request")
	public Mono<Object> sendCompositeRequest(@RequestBody List<FinancialAccountDTO> financialAccountDTOList) {
		return financialAccountService.sendCompositeApiRequest(financialAccountDTOList);
	}

	@GetMapping
	public Mono<String> getSecretsFromVault() {
		List<String> secretKeys = List.of("SFLoginURL", "SFPemPath1", "SFUsername", "SFClientId");

		// flatMap runs the lookups concurrently, so entries appear in completion order rather than
		// list order. Each entry has the form "key: value", and entries are joined with ", ". If
		// any lookup fails, the whole Mono errors and no partial string is returned.
		return Flux.fromIterable(secretKeys)
				.flatMap(secretKey -> reactiveSecretClient.getSecret(secretKey)
						.map(secret -> secretKey + ": " + secret.getValue()))
				.collectList().map(secrets -> String.join(", ", secrets));
	}

}
