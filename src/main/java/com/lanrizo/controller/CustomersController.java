/*
 * Exposes PUT /api/customers/composite-request. It deserialises a JSON array into customer request
 * DTOs and passes the list to the customer service.
 */
package com.lanrizo.controller;

import com.lanrizo.dto.CustomerRequestDTO;
import com.lanrizo.service.ICustomerService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/api/customers")
public class CustomersController {

	@Autowired
	private ICustomerService customerService;

	@PutMapping("/composite-request")
	public Mono<Object> sendCustomerApiRequest(@RequestBody List<CustomerRequestDTO> customerRequestDTOs) {
		// The service's Mono is returned unchanged, and WebFlux writes the body when it completes.
		// No validation happens here, so an empty array reaches the service as an empty list.
		return customerService.sendCustomerApiRequest(customerRequestDTOs);
	}
}
