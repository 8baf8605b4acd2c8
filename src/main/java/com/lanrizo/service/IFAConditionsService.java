package com.lanrizo.service;

import com.lanrizo.dto.FAConditionsDTO;

import java.util.List;

import reactor.core.publisher.Mono;

/**
 * Service interface for handling Financial Account Conditions.
 */
public interface IFAConditionsService {

	/**
	 * Sends a composite API request for the provided Financial Account Conditions.
	 *
	 * @param faConditionsDTOs List of Financial Account Conditions to be processed
	 * @return A Mono containing an object, the result of the request
	 */
	Mono<Object> sendCompositeApiRequest(List<FAConditionsDTO> faConditionsDTOs);
}
