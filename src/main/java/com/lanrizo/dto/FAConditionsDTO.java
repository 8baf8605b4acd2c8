/*
 * Carries one financial account condition. Lombok generates the accessors, equals and hashCode,
 * both constructors and a builder, and Jackson matches JSON fields to these properties by name.
 */
package com.lanrizo.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * FAConditionsDTO represents the conditions related to a financial account.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FAConditionsDTO {
    private String type;
    private String accountNumber;
    /**
     * These two flags are strings, not booleans, so any text the caller sends passes through
     * without conversion.
     */
    private String okToSell;
    private String cancelConsignment;
    private Date cancelConsignmentDate;
    private Date expirationDate;
    private Date startDate;
    private Date availablesaleDate;
    private Date okToSellInitiatedDate;
    
}
