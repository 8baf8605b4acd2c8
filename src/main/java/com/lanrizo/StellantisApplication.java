/*
 * Starts the Spring Boot application, whose component scanning begins at this package. The OpenAPI
 * annotation gives the generated API documentation its title, version and description.
 */
package com.lanrizo;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@OpenAPIDefinition(info = @Info(title = "APIs", version = "1.0", description = "Documentation Stellantis APIs v1.0"))
public class StellantisApplication {

    public static void main(String[] args) {
        SpringApplication.run(StellantisApplication.class, args);
    }


}
