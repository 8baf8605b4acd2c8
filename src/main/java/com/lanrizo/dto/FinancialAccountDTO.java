package com.lanrizo.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * FinancialAccountDTO represents a financial account, keyed by its account number.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FinancialAccountDTO {
    private String accountNumber;

}
