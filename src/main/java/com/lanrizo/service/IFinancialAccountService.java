package com.lanrizo.service;

import com.lanrizo.dto.FinancialAccountDTO;

import java.util.List;

import reactor.core.publisher.Mono;

/**
 * Service interface for handling financial account operations via a composite API.
 */
public interface IFinancialAccountService {

    /**
     * Sends a composite API request to Salesforce with the provided financial account DTOs.
     *
     * @param financialAccountDTOList List of {@link FinancialAccountDTO} objects to be processed
     * @return A {@link Mono} containing the result of the request
     */
    public Mono<Object> sendCompositeApiRequest(List<FinancialAccountDTO> financialAccountDTOList);
}
