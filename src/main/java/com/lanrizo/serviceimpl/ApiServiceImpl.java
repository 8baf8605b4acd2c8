/*
 * Shared Salesforce plumbing for the customer and FA-conditions services. Callers wrap their
 * record maps with createCompositePayload and send them with callSalesforceApi as an authorised
 * PATCH through a WebClient bound at startup to the configured base URL. They then pass the JSON
 * reply and the same input list to transformAndReturnResponse, which pairs each result with its
 * input by position. handleApiCallError rethrows any failure as an ExternalApiCallException
 * carrying the original message.
 */
package com.lanrizo.serviceimpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanrizo.config.AppConfig;
import com.lanrizo.constants.MessageConstants;
import com.lanrizo.dto.CustomerRequestDTO;
import com.lanrizo.dto.FAConditionsDTO;
import com.lanrizo.dto.FinancialAccountDTO;
import com.lanrizo.dto.FinancialAccountResponseDTO;
import com.lanrizo.dto.ResultDTO;
import com.lanrizo.exception.ExternalApiCallException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class ApiServiceImpl {

	@Autowired
	private WebClient.Builder webClientBuilder;

	private WebClient webClient;

	@Autowired
	private AppConfig appConfig;

	/**
	 * Initializes the WebClient with the base URL from the configuration.
	 */
	@PostConstruct
	public void init() {
		// @PostConstruct runs after field injection, so the builder and appConfig are set here;
		// endpoint paths passed later are resolved against this base URL.
		this.webClient = webClientBuilder.baseUrl(appConfig.getBaseurl()).build();
	}

	/**
	 * Sends a PATCH request to the Salesforce API.
	 *
	 * @param endpoint            The endpoint URL of the API to call.
	 * @param authorizationHeader The authorization header containing the access
	 *                            token.
	 * @param payload             The request payload.
	 * @return A Mono containing the response body as a String.
	 */
	public <T> Mono<String> callSalesforceApi(String endpoint, String authorizationHeader, Map<String, Object> payload) {
		// retrieve() turns a non-2xx status into an error signal, and the body comes back as raw
		// JSON text for transformAndReturnResponse to parse.
		return webClient.patch().uri(endpoint).header(HttpHeaders.AUTHORIZATION, authorizationHeader)
				.header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE).bodyValue(payload).retrieve()
				.bodyToMono(String.class);
	}

	/**
	 * Processes the response from the Salesforce API and transforms it into a list
	 * of response DTOs.
	 *
	 * @param response      The API response as a JSON string.
	 * @param inputDTOList  The list of request DTOs used to generate the API call.
	 * @param responseType  The class of the response DTO.
	 * @param inputType     The class of the input DTO.
	 * @return A Mono containing the list of transformed response DTOs.
	 * @throws ExternalApiCallException if the response cannot be transformed.
	 */
	public <T, R extends FinancialAccountResponseDTO> Mono<List<R>> transformAndReturnResponse(String response, List<T> inputDTOList,
			Class<R> responseType,Class<T> inputType) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode responseArray = objectMapper.readTree(response);

			List<R> responseDTOList = new ArrayList<>();

			// Results are matched to inputs by index, so the reply must list them in the order the
			// records were sent; a longer reply makes get(i) throw, which the catch wraps.
			for (int i = 0; i < responseArray.size(); i++) {
				JsonNode responseNode = responseArray.get(i);
				T inputDTO = inputDTOList.get(i);

				R responseDTO = responseType.getDeclaredConstructor().newInstance();


				// The branch is chosen by the input's runtime type; account-number inputs copy
				// their account number, and any other input type aborts the whole transformation.
				if (responseDTO instanceof FinancialAccountResponseDTO && inputDTO instanceof FinancialAccountDTO) {
					FinancialAccountDTO financialAccountDTO = (FinancialAccountDTO) inputDTO;
					responseDTO.setAcctNum(financialAccountDTO.getAccountNumber());

					if (responseNode.has(MessageConstants.ID)) {
						responseDTO.setId(responseNode.get(MessageConstants.ID).asText());
					}

				} else if (responseDTO instanceof FinancialAccountResponseDTO && inputDTO instanceof FAConditionsDTO) {
					FAConditionsDTO faConditionsDTO = (FAConditionsDTO) inputDTO;
					responseDTO.setAcctNum(faConditionsDTO.getAccountNumber());

					if (responseNode.has(MessageConstants.ID)) {
						responseDTO.setId(responseNode.get(MessageConstants.ID).asText());
					}
					
				} else if (responseDTO instanceof FinancialAccountResponseDTO && inputDTO instanceof CustomerRequestDTO) {
					CustomerRequestDTO customerRequestDTO = (CustomerRequestDTO) inputDTO;
					
					// For customers the identifier lands in exactly one field by type,
					// case-insensitively: type "Business" with ssnOrTin X gives
					// taxIdentificationNumber X and socialSecurityNumber null.
					responseDTO.setSocialSecurityNumber(
			                "person".equalsIgnoreCase(customerRequestDTO.getType()) 
			                ? customerRequestDTO.getSsnOrTin() 
			                : null);

					responseDTO.setTaxIdentificationNumber(
			                "business".equalsIgnoreCase(customerRequestDTO.getType())
			                ? customerRequestDTO.getSsnOrTin()
			                : null);

					if (responseNode.has(MessageConstants.ID)) {
						responseDTO.setId(responseNode.get(MessageConstants.ID).asText());
					}

				} else {
					throw new UnsupportedOperationException(
							MessageConstants.MAPPING_LOGIC_ERROR + inputType.getSimpleName());
				}

				ResultDTO resultDTO = new ResultDTO();
				// A result without a success field makes get return null and this line throw,
				// failing the whole batch rather than just that entry.
				boolean success = responseNode.get(MessageConstants.SUCCESS).asBoolean();
				resultDTO.setSuccess(success);

				if (!success) {
					JsonNode errorsNode = responseNode.get(MessageConstants.ERRORS);
					if (errorsNode != null && errorsNode.size() > 0) {
						JsonNode errorNode = errorsNode.get(0);
						// Only the first error is reported: errors [{message:"A"},{message:"B"}]
						// give reason "A"; successful results leave the reason unset.
						String errorMessage = errorNode.has(MessageConstants.MESSAGE)? errorNode.get(MessageConstants.MESSAGE).asText(): MessageConstants.UNKNOWN_ERROR;
						resultDTO.setReason(errorMessage);
					} else {
						resultDTO.setReason(MessageConstants.UNKNOWN_ERROR);
					}
				}
				responseDTO.setResult(resultDTO);
				responseDTOList.add(responseDTO);
			}
			return Mono.just(responseDTOList);
		} catch (Exception e) {
			// Thrown synchronously rather than returned as Mono.error; callers invoke this inside
			// flatMap, where Reactor converts the throw into an error signal.
			throw new ExternalApiCallException(
					String.format(MessageConstants.ERROR_TRANSFORMING_RESPONSE, inputType.getSimpleName(), e.getMessage()));
		}
	}

	/**
	 * Creates the payload for the composite API call.
	 *
	 * @param records A list of records for the composite API call.
	 * @return The payload map for the Salesforce API.
	 */
	public Map<String, Object> createCompositePayload(List<Map<String, Object>> records) {
		Map<String, Object> compositePayload = new HashMap<>();
		// allOrNone false lets Salesforce commit each record independently, so one bad record
		// yields a failed entry instead of rolling back the rest.
		compositePayload.put(MessageConstants.ALLORNONE, false);
		compositePayload.put(MessageConstants.RECORDS, records);
		return compositePayload;
	}

	/**
	 * Handles errors during the API call and throws an appropriate exception.
	 *
	 * @param e The exception that occurred during the API call.
	 */
	public void handleApiCallError(Throwable e) {
		// Always throws and never returns normally; inside a Reactor operator the throw becomes
		// the pipeline's error.
		throw new ExternalApiCallException(MessageConstants.ERROR_CALLING_SALESFORCE_API + e.getMessage());
	}

}
