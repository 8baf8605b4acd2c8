/*
 * Sends financial-account condition records to Salesforce in one composite PATCH to the configured
 * FA-conditions endpoint. A token is requested with a newly generated JWT. Once the token arrives,
 * prepareRecords maps every DTO to an FA_Condition__c record and ApiServiceImpl sends the batch.
 * The reply is then paired back with the input list by position into FinancialAccountResponseDTO
 * objects.
 */
package com.lanrizo.serviceimpl;

import com.lanrizo.config.AppConfig;
import com.lanrizo.constants.MessageConstants;
import com.lanrizo.dto.FAConditionsDTO;
import com.lanrizo.dto.FinancialAccountResponseDTO;
import com.lanrizo.exception.InternalErrorException;
import com.lanrizo.service.IFAConditionsService;
import com.lanrizo.service.IGenerateJWTService;
import com.lanrizo.service.IGenerateSalesforceAccessTokenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class FAConditionsServiceImpl implements IFAConditionsService {

	private static final Logger log = LoggerFactory.getLogger(FAConditionsServiceImpl.class);

	@Autowired
	private AppConfig appConfig;

	@Autowired
	private IGenerateSalesforceAccessTokenService accessTokenService;

	@Autowired
	private IGenerateJWTService jwtService;
	
	
	@Autowired
	private ApiServiceImpl apiService;
	
	
	@Override
	public Mono<Object> sendCompositeApiRequest(List<FAConditionsDTO> faConditionsDTOs) {

		String compositeApiEndpoint = appConfig.getFaConditionsUrl();

		try {
			// The catch only covers synchronous failures here, such as generateJWT throwing; later
			// HTTP or mapping errors flow through the returned Mono.
			Mono<String> authHeaderMono = accessTokenService.getAccessToken(jwtService.generateJWT());

			return authHeaderMono.flatMap(authHeader -> {

				String authorizationHeader = "Bearer " + authHeader;
				List<Map<String, Object>> records = prepareRecords(faConditionsDTOs);
				Map<String, Object> compositePayload = apiService.createCompositePayload(records);

				// doOnError hands any failure to handleApiCallError, whose throw replaces it, so
				// callers receive an ExternalApiCallException carrying the original message.
				return apiService.callSalesforceApi(compositeApiEndpoint, authorizationHeader, compositePayload)
						.flatMap(response -> {
							log.info("Received response from Salesforce API: {}", response);
							return apiService.transformAndReturnResponse(response, faConditionsDTOs,FinancialAccountResponseDTO.class,FAConditionsDTO.class);
						}).doOnError(e -> apiService.handleApiCallError(e));
			});

		} catch (Exception e) {
			return Mono.error(new InternalErrorException(
					MessageConstants.INTERNAL_ERROR + e.getMessage()));
		}

	}

	/**
	 * Records are built in input order, one per DTO, which the positional matching of the reply
	 * depends on.
	 */
	private List<Map<String, Object>> prepareRecords(List<FAConditionsDTO> faConditionsDTOs) {

		List<Map<String, Object>> records = new ArrayList<>();

		for (FAConditionsDTO faConditionsDTO : faConditionsDTOs) {
			Map<String, Object> record = new HashMap<>();
			record.put("attributes", Map.of("type", "FA_Condition__c"));
			record.put("Type__c", faConditionsDTO.getType());
			record.put("Ok_to_Sell__c", faConditionsDTO.getOkToSell());
			record.put("Cancel_Consignment__c", faConditionsDTO.getCancelConsignment());
			record.put("Cancel_Consignment_Initiated_Date__c", faConditionsDTO.getCancelConsignmentDate());
			record.put("Expiration_Date__c", faConditionsDTO.getExpirationDate());
			record.put("Start_Date__c", faConditionsDTO.getStartDate());
			record.put("Available_Sale_Date__c", faConditionsDTO.getAvailablesaleDate());
			record.put("Ok_to_Sell_Initiated_Date__c", faConditionsDTO.getOkToSellInitiatedDate());
			// The account number serves twice: as this record's external ID and, in
			// Financial_Account__r, as the key that links the condition to its parent account by
			// Account_Number__c instead of by record ID.
			record.put("FAC_External_ID__c", faConditionsDTO.getAccountNumber());
			record.put("Financial_Account__r", Map.of("Account_Number__c", faConditionsDTO.getAccountNumber()));
			records.add(record);
		}
		return records;
	}
}
