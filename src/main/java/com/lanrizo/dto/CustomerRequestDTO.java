package com.lanrizo.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * CustomerRequestDTO represents a person or business customer to be upserted as an Account.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CustomerRequestDTO {
    private String type;
    private String firstName;
    private String lastName;
    private String middleName;
    private String role;
    private String ssnOrTin;
    private Date dateOfBirth;

}
