package com.lanrizo.service;

import com.lanrizo.dto.CustomerRequestDTO;

import java.util.List;

import reactor.core.publisher.Mono;

/**
 * Service interface for handling customer API requests.
 */
public interface ICustomerService {

	 /**
     * Sends a request to the Salesforce API to process customer information.
     *
     * @param customerRequestDTOs List of customer requests to be processed
     * @return A Mono containing an object, the result of the request
     */
    Mono<Object> sendCustomerApiRequest(List<CustomerRequestDTO> customerRequestDTOs);
    
}
