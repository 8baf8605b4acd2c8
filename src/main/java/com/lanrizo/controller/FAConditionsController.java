/*
 * Exposes PUT /api/fa-conditions/composite-request. It reads a JSON array of condition DTOs and
 * forwards the list to the conditions service.
 */
package com.lanrizo.controller;

import com.lanrizo.dto.FAConditionsDTO;
import com.lanrizo.service.IFAConditionsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/api/fa-conditions")
public class FAConditionsController {

	@Autowired
	private IFAConditionsService faConditionsService;

	@PutMapping("/composite-request")
	public Mono<Object> sendCompositeRequest(@RequestBody List<FAConditionsDTO> conditionsDTOs) {
		// The request is not checked here. An empty array reaches the service as an empty list,
		// and the service's Mono becomes the response as it is.
		return faConditionsService.sendCompositeApiRequest(conditionsDTOs);
	}
}
