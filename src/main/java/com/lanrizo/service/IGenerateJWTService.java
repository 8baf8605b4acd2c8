package com.lanrizo.service;

/**
 * Service interface for generating JSON Web Tokens (JWT).
 */
public interface IGenerateJWTService {

    /**
     * Generates a JWT.
     *
     * @return The generated JWT as a String
     */
    String generateJWT();
}
