package com.lanrizo.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ResultDTO tells whether a record was upserted and, if not, why.
 */
@Data
@NoArgsConstructor
public class ResultDTO {
    private boolean success;
    private String reason;

}
