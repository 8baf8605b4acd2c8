/*
 * Sends financial-account records to Salesforce in one composite PATCH to the configured
 * financial-accounts endpoint, upserting each by its account number, and pairs the reply back
 * with the input list by position into FinancialAccountResponseDTO objects.
 */
package com.lanrizo.serviceimpl;

import com.lanrizo.config.AppConfig;
import com.lanrizo.constants.MessageConstants;
import com.lanrizo.dto.FinancialAccountDTO;
import com.lanrizo.dto.FinancialAccountResponseDTO;
import com.lanrizo.exception.InternalErrorException;
import com.lanrizo.service.IFinancialAccountService;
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
public class FinancialAccountServiceImpl implements IFinancialAccountService {

	private static final Logger log = LoggerFactory.getLogger(FinancialAccountServiceImpl.class);

	@Autowired
	private AppConfig appConfig;

	@Autowired
	private IGenerateSalesforceAccessTokenService accessTokenService;

	@Autowired
	private IGenerateJWTService jwtService;

	@Autowired
	private ApiServiceImpl apiService;

	@Override
	public Mono<Object> sendCompositeApiRequest(List<FinancialAccountDTO> financialAccountDTOList) {

		// The endpoint is read once per call, before the token chain starts, and the lambdas below
		// capture it.
		String compositeApiEndpoint = appConfig.getFinAcctUrl();

		try {
			// generateJWT() runs here during assembly, not on subscription, so a key or signing
			// failure is thrown into the catch below. The token request itself starts only when
			// the returned Mono is subscribed.
			Mono<String> authHeaderMono = accessTokenService.getAccessToken(jwtService.generateJWT());

			return authHeaderMono.flatMap(authHeader -> {

				String authorizationHeader = "Bearer " + authHeader;
				// Records and payload are built only after a token arrives, so nothing is prepared
				// when token retrieval fails.
				List<Map<String, Object>> records = prepareRecords(financialAccountDTOList);
				Map<String, Object> compositePayload = apiService.createCompositePayload(records);

				// doOnError only runs handleApiCallError as a side effect, and the error still
				// reaches the subscriber. Errors from the token Mono never pass through it, since
				// they occur outside this inner chain.
				return apiService.callSalesforceApi(compositeApiEndpoint, authorizationHeader, compositePayload)
						.flatMap(response -> {
							log.info("Received response from Salesforce API: {}", response);
							// The original list is passed so that the reply can be paired with
							// each input DTO by position.
							return apiService.transformAndReturnResponse(response, financialAccountDTOList,
									FinancialAccountResponseDTO.class, FinancialAccountDTO.class);
						}).doOnError(e -> apiService.handleApiCallError(e));
			});

		} catch (Exception e) {
			// This covers only failures thrown while the pipeline is assembled. The message is
			// INTERNAL_ERROR followed by the cause's message.
			return Mono.error(new InternalErrorException(
					MessageConstants.INTERNAL_ERROR + e.getMessage()));
		}
	}

	/**
	 * Records are built in input order, one per DTO, which the positional matching of the reply
	 * depends on.
	 */
	private List<Map<String, Object>> prepareRecords(List<FinancialAccountDTO> financialAccountDTOList) {

		List<Map<String, Object>> records = new ArrayList<>();

		for (FinancialAccountDTO financialAccountDTO : financialAccountDTOList) {
			// HashMap, unlike Map.of, accepts a null account number. A DTO without one is still
			// sent and comes back as a failed record, so it does not abort the batch.
			Map<String, Object> record = new HashMap<>();
			record.put("attributes", Map.of("type", "Financial_Account__c"));
			record.put("Account_Number__c", financialAccountDTO.getAccountNumber());
			records.add(record);
		}
		return records;
	}
}
