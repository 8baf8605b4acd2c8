/*
 * Sends customer records to Salesforce in up to two composite PATCH calls, one for person and one
 * for business customers, each to its own configured endpoint. sendCustomerApiRequest splits the
 * input by type, obtains one access-token Mono from a freshly generated JWT, and hands it with
 * each sublist to processCustomerRequests. That method builds the record maps with prepareRecords,
 * sends them through ApiServiceImpl and maps the reply back to FinancialAccountResponseDTO
 * objects. The two result lists are then joined into one, persons first.
 */
package com.lanrizo.serviceimpl;

import com.lanrizo.config.AppConfig;
import com.lanrizo.constants.MessageConstants;
import com.lanrizo.dto.CustomerRequestDTO;
import com.lanrizo.dto.FinancialAccountResponseDTO;
import com.lanrizo.exception.InternalErrorException;
import com.lanrizo.service.ICustomerService;
import com.lanrizo.service.IGenerateJWTService;
import com.lanrizo.service.IGenerateSalesforceAccessTokenService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class CustomerServiceImpl implements ICustomerService {

	private static final Logger log = LoggerFactory.getLogger(CustomerServiceImpl.class);

	@Autowired
	private AppConfig appConfig;

	@Autowired
	private IGenerateSalesforceAccessTokenService accessTokenService;

	@Autowired
	private IGenerateJWTService jwtService;

	@Autowired
	private ApiServiceImpl apiService;
	
	/**
     * Sends a request to the Salesforce API to process customer information.
     *
     * This method separates the incoming list of {@link CustomerRequestDTO} objects
     * into two lists based on their type ("person" or "business"). It then generates
     * an access token and processes each customer type by making composite API requests
     * to Salesforce. The method combines the results from both requests into a single
     * output.
     *
     * @param customerRequestDTOs the list of customer requests to be processed,
     *                            must not be {@code null}
     * @return a {@link Mono} containing either a combined response object or an error
     *         if the request fails
     */
	@Override
	public Mono<Object> sendCustomerApiRequest(List<CustomerRequestDTO> customerRequestDTOs) {

		// Only synchronous failures land in this catch, such as a null input list or an exception
		// from generateJWT; errors from the HTTP calls arrive later through the returned Mono.
		try {
			// Types other than person or business, in any letter case, match neither filter and
			// are dropped without a result entry.
			List<CustomerRequestDTO> personRequests = customerRequestDTOs.stream()
					.filter(customer -> "person".equalsIgnoreCase(customer.getType())).toList();

			List<CustomerRequestDTO> businessRequests = customerRequestDTOs.stream()
					.filter(customer -> "business".equalsIgnoreCase(customer.getType())).toList();

			// generateJWT runs immediately here; the resulting Mono is passed to both branches,
			// and each non-empty branch subscribes to it on its own.
			Mono<String> authHeaderMono = accessTokenService.getAccessToken(jwtService.generateJWT());

			Mono<List<Object>> personRequestMono = processCustomerRequests(personRequests,
					appConfig.getPersonCustomerUrl(), authHeaderMono);

			Mono<List<Object>> businessRequestMono = processCustomerRequests(businessRequests,
					appConfig.getBusinessCustomersUrl(), authHeaderMono);

			// defaultIfEmpty keeps zip from completing empty when a branch emits nothing, such as
			// when the token Mono is empty. Input [person A, business B, person C] returns [A, C,
			// B].
			return Mono.zip(personRequestMono.defaultIfEmpty(Collections.emptyList()),
					businessRequestMono.defaultIfEmpty(Collections.emptyList())).map(tuple -> {
						List<Object> combinedResults = new ArrayList<>();
						combinedResults.addAll(tuple.getT1());
						combinedResults.addAll(tuple.getT2());
						return combinedResults;
					});

		} catch (Exception e) {
			return Mono.error(new InternalErrorException(
					MessageConstants.INTERNAL_ERROR + e.getMessage()));
		}
	}

	
	 /**
     * Processes a list of {@link CustomerRequestDTO} requests by making a composite API call
     * to Salesforce and transforming the response into a list of {@link FinancialAccountResponseDTO}.
     *
     * This method prepares the request payload, makes the API call, and handles the response
     * by transforming it into a list of response objects. If an error occurs during the
     * API call, it is passed to the API service, which rethrows it as an ExternalApiCallException.
     *
     * @param customerRequests the list of customer requests to be processed
     * @param endpoint the API endpoint to which the request is sent
     * @param authHeaderMono a {@link Mono} containing the authorization header required for the request
     * @return a {@link Mono} containing a list of processed response objects
     */
	private Mono<List<Object>> processCustomerRequests(List<CustomerRequestDTO> customerRequests, String endpoint,
			Mono<String> authHeaderMono) {
		// An empty sublist returns at once, so no token is awaited and no call is made for that
		// customer type.
		if (customerRequests.isEmpty()) {
			return Mono.just(Collections.emptyList());
		}

		return authHeaderMono.flatMap(authHeader -> {
			// The token from the access-token service is sent as a Bearer credential.
			String authorizationHeader = "Bearer " + authHeader;
			List<Map<String, Object>> records = prepareRecords(customerRequests);
			Map<String, Object> compositePayload = apiService.createCompositePayload(records);

			return apiService.callSalesforceApi(endpoint, authorizationHeader, compositePayload).flatMap(response -> {
				log.info("Received response from Salesforce API: {}", response);
				// The records were built from this same list in order, which keeps the positional
				// pairing inside transformAndReturnResponse aligned.
				return apiService.transformAndReturnResponse(response, customerRequests,
						FinancialAccountResponseDTO.class, CustomerRequestDTO.class);
			}).map(result -> {
				// Widens List<FinancialAccountResponseDTO> to List<Object> so both branches share
				// a type that zip can join.
				if (result instanceof List<?>) {
					return result.stream().map(Object.class::cast).toList();
				} else {
					throw new IllegalStateException("Expected a List<?> from transformAndReturnResponse");
				}
			}).onErrorResume(e -> {
				// handleApiCallError throws, so a failed call or mapping reaches the caller as an
				// ExternalApiCallException built from the original message.
				apiService.handleApiCallError(e);
				return Mono.just(Collections.emptyList());
			});
		});
	}
	
	
	/**
     * Prepares the records for the Salesforce API call based on the provided customer requests.
     * This method iterates over the list of {@link CustomerRequestDTO} objects, creating a record
     * for each customer, differentiating between "person" and "business" customer types.
     * The method maps customer data into a format expected by the Salesforce API.
     *
     * @param customerRequestDTOs The list of customer request objects containing the customer details.
     * @return A list of records (each represented as a map with Salesforce-specific keys and values).
     */
	private List<Map<String, Object>> prepareRecords(List<CustomerRequestDTO> customerRequestDTOs) {

		List<Map<String, Object>> records = new ArrayList<>();

		for (CustomerRequestDTO customerRequestDTO : customerRequestDTOs) {
			Map<String, Object> record = new HashMap<>();

			// Example: first name "Ann" and last name "Lee" give "Ann Lee"; a null last name
			// gives just "Ann".
			String name = customerRequestDTO.getFirstName() + (customerRequestDTO.getLastName() != null
					? " " + customerRequestDTO.getLastName()
					: "");

			// Both types send an Account record named by the combined name, with the configured record
			// type id; person records carry name parts, birth date and the identifier as an SSN field,
			// business records the combined name and the identifier as a TIN field.
			if ("person".equalsIgnoreCase(customerRequestDTO.getType())) {

				record.put("attributes", Map.of("type", "Account"));
				record.put("Name", name);
				record.put("RecordTypeId__c", appConfig.getPersonAcctRecordTypeId());
				record.put("FirstName__c", customerRequestDTO.getFirstName());
				record.put("LastName__c", customerRequestDTO.getLastName());
				record.put("MiddleName__c", customerRequestDTO.getMiddleName());
				record.put("role__c", customerRequestDTO.getRole());
				record.put("Social_Security_Number__c", customerRequestDTO.getSsnOrTin());
				record.put("Person_Birthdate__c", customerRequestDTO.getDateOfBirth());

			} else if ("business".equalsIgnoreCase(customerRequestDTO.getType())) {

				record.put("attributes", Map.of("type", "Account"));
				record.put("Name", name);
				record.put("RecordTypeId__c", appConfig.getBusinessAcctRecordTypeId());
				record.put("role__c", customerRequestDTO.getRole());
				record.put("Name__c", name);
				record.put("Tax_Identification_Number__c", customerRequestDTO.getSsnOrTin());
			}
			records.add(record);
		}
		return records;
	}

}
