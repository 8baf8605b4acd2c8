/*
 * Runs each HTTP endpoint of the application end to end through WebTestClient on a random port,
 * and reads upserted records back from the server at appConfig's base URL. The JWT and
 * access-token services are Spring spies that behave normally unless a test stubs them, which lets
 * failure cases supply a bad JWT or token. Keys come from random UUIDs, so records left by earlier
 * runs cannot satisfy a lookup.
 */
package com.lanrizo;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doReturn;

import com.lanrizo.config.AppConfig;
import com.lanrizo.serviceimpl.GenerateJWTServiceImpl;
import com.lanrizo.serviceimpl.GenerateSalesforceAccessTokenServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.reactive.server.WebTestClient;

import reactor.core.publisher.Mono;

/**
 * Every job of the service, through the running application and the stand-ins of stubs/ (run by
 * stubs/run, as the README's test command does).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JobsTest {

	@Autowired
	private WebTestClient client;

	@Autowired
	private AppConfig appConfig;

	/**
	 * Spies keep their real behavior, and doReturn stubs them without invoking the real method
	 * while stubbing.
	 */
	@SpyBean
	private GenerateJWTServiceImpl jwtService;

	@SpyBean
	private GenerateSalesforceAccessTokenServiceImpl accessTokenService;

	/**
	 * Expects 200 even when some records fail, because per-record failures are reported in the
	 * body.
	 */
	private WebTestClient.BodyContentSpec put(String path, Object body) {
		return client.put().uri(path).bodyValue(body).exchange().expectStatus().isOk().expectBody();
	}

	/** The record that the Salesforce stand-in holds under sobject/external-id-field/value. */
	private WebTestClient.BodyContentSpec stored(String path) {
		// Gets a fresh token from the real services, and block() is acceptable on the test thread.
		String token = accessTokenService.getAccessToken(jwtService.generateJWT()).block();
		// Queries the server at the configured base URL directly, bypassing the application, to
		// see what was actually stored.
		return WebTestClient.bindToServer().baseUrl(appConfig.getBaseurl()).build().get()
				.uri("/services/data/v58.0/sobjects/" + path).header("Authorization", "Bearer " + token)
				.exchange().expectStatus().isOk().expectBody();
	}

	private static String unique() {
		return UUID.randomUUID().toString();
	}

	@Test
	void upsertsCustomersPersonsFirstAndDropsOtherTypes() {
		String ssn = unique(), tin = unique();
		// Four inputs give three results. 'partner' is dropped, and persons come first whatever
		// the case of their type, so $[0] is Bo Ek, $[1] is the PERSON entry without ssnOrTin,
		// which fails, and $[2] is the business.
		put("/api/customers/composite-request", List.of(Map.of("type", "Business", "firstName", "Ann", "lastName", "Lee", "ssnOrTin", tin),
				Map.of("type", "person", "firstName", "Bo", "lastName", "Ek", "ssnOrTin", ssn, "dateOfBirth", "1980-02-03"),
				Map.of("type", "partner", "ssnOrTin", unique()), Map.of("type", "PERSON", "firstName", "Cy")))
				.jsonPath("$.length()").isEqualTo(3)
				.jsonPath("$[0].socialSecurityNumber").isEqualTo(ssn).jsonPath("$[0].result.success").isEqualTo(true)
				.jsonPath("$[0].id").isNotEmpty().jsonPath("$[1].result.success").isEqualTo(false)
				.jsonPath("$[1].result.reason").isEqualTo("Required field missing: Social_Security_Number__c")
				.jsonPath("$[2].taxIdentificationNumber").isEqualTo(tin).jsonPath("$[2].socialSecurityNumber").doesNotExist()
				.jsonPath("$[2].result.success").isEqualTo(true);
		// A person's Name joins the first and last name.
		stored("Account/Social_Security_Number__c/" + ssn).jsonPath("$.Name").isEqualTo("Bo Ek")
				.jsonPath("$.RecordTypeId__c").isEqualTo(appConfig.getPersonAcctRecordTypeId());
		stored("Account/Tax_Identification_Number__c/" + tin).jsonPath("$.Name").isEqualTo("Ann Lee")
				.jsonPath("$.Name__c").isEqualTo("Ann Lee")
				.jsonPath("$.RecordTypeId__c").isEqualTo(appConfig.getBusinessAcctRecordTypeId());
	}

	@Test
	void upsertsFinancialAccountsAndTheirConditions() {
		String account = unique(), unknown = unique();
		// The empty map sends no account number, so it fails on its own while the first record
		// succeeds.
		put("/api/financial-accounts/composite-request", List.of(Map.of("accountNumber", account), Map.of()))
				.jsonPath("$[0].acctNum").isEqualTo(account).jsonPath("$[0].result.success").isEqualTo(true)
				.jsonPath("$[1].result.success").isEqualTo(false)
				.jsonPath("$[1].result.reason").isEqualTo("Required field missing: Account_Number__c");
		// The second condition names an account that was never upserted, and its failure reason
		// must quote that number.
		put("/api/fa-conditions/composite-request", List.of(
				Map.of("accountNumber", account, "type", "Hold", "okToSell", "Y", "startDate", "2026-01-01"),
				Map.of("accountNumber", unknown)))
				.jsonPath("$[0].acctNum").isEqualTo(account).jsonPath("$[0].result.success").isEqualTo(true)
				.jsonPath("$[1].acctNum").isEqualTo(unknown).jsonPath("$[1].result.success").isEqualTo(false)
				.jsonPath("$[1].result.reason").value(reason -> reason.toString().contains(unknown));
	}

	@Test
	void readsTheSecretsFromKeyVault() {
		// Checks only the start of each secret's value, for example that SFLoginURL begins with
		// http and SFPemPath1 is an absolute path.
		client.get().uri("/api/financial-accounts").exchange().expectStatus().isOk().expectBody(String.class)
				.value(body -> {
					for (String key : List.of("SFLoginURL: http", "SFPemPath1: /", "SFUsername: ", "SFClientId: ")) {
						assertTrue(body.contains(key), body);
					}
				});
	}

	@Test
	void refusedJwtAnswersErrorDetails() {
		// The token URL refuses this JWT, so the error answer carries the access-token message and
		// its details end with the request path.
		doReturn("not.a.jwt").when(jwtService).generateJWT();
		client.put().uri("/api/financial-accounts/composite-request").bodyValue(List.of(Map.of("accountNumber", unique())))
				.exchange().expectStatus().is5xxServerError().expectBody()
				.jsonPath("$.message").isEqualTo("Failed to get access token")
				.jsonPath("$.details").value(details -> details.toString().endsWith("/api/financial-accounts/composite-request"))
				.jsonPath("$.timestamp").isNotEmpty();
	}

	@Test
	void refusedAccessTokenAnswersErrorDetails() {
		// The forged token passes the token step, so the failure comes from the 401 of the
		// composite call.
		doReturn(Mono.just("forged")).when(accessTokenService).getAccessToken(anyString());
		client.put().uri("/api/fa-conditions/composite-request").bodyValue(List.of(Map.of("accountNumber", unique())))
				.exchange().expectStatus().is5xxServerError().expectBody()
				.jsonPath("$.message").value(message -> message.toString().startsWith("Error calling Salesforce Composite API: 401"));
	}

	@Test
	void missingKeyFileAnswersErrorDetails() {
		// readPrivateKey reads pemPath on every call, so changing the field takes effect at once.
		Object pemPath = ReflectionTestUtils.getField(jwtService, "pemPath");
		ReflectionTestUtils.setField(jwtService, "pemPath", pemPath + ".missing");
		try {
			client.put().uri("/api/customers/composite-request").bodyValue(List.of(Map.of("type", "person", "ssnOrTin", unique())))
					.exchange().expectStatus().is5xxServerError().expectBody()
					.jsonPath("$.message").isEqualTo("Something went wrong, please contact the administrator.File Not Found");
		} finally {
			// Restored in finally because the spied bean is shared with the other tests of the
			// context.
			ReflectionTestUtils.setField(jwtService, "pemPath", pemPath);
		}
	}

	@Test
	void servesTheApiDocs() {
		// Each PUT endpoint and the GET listing must appear in the generated OpenAPI paths.
		client.get().uri("/v3/api-docs").exchange().expectStatus().isOk().expectBody()
				.jsonPath("$.paths['/api/customers/composite-request'].put").exists()
				.jsonPath("$.paths['/api/fa-conditions/composite-request'].put").exists()
				.jsonPath("$.paths['/api/financial-accounts/composite-request'].put").exists()
				.jsonPath("$.paths['/api/financial-accounts'].get").exists();
		// /swagger-ui.html only redirects, and the UI page itself is served from webjars.
		client.get().uri("/swagger-ui.html").exchange().expectStatus().is3xxRedirection();
		client.get().uri("/webjars/swagger-ui/index.html").exchange().expectStatus().isOk();
	}
}
