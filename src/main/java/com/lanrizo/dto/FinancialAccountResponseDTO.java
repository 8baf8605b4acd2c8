package com.lanrizo.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * FinancialAccountResponseDTO is the result of one upserted record, paired with its input's key.
 */
@Data
@NoArgsConstructor
public class FinancialAccountResponseDTO {
    private String acctNum;
    private String id;
    private String socialSecurityNumber;
    private String taxIdentificationNumber;
    private ResultDTO result;

}
