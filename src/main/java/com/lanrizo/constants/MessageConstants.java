/*
 * Gathers the shared string constants in one place. These are error texts, JSON field names and
 * the prefix of an OAuth token request body, so each value keeps a single spelling.
 */
package com.lanrizo.constants;

public class MessageConstants {

	// *******************error message**********************//

	public static final String ERROR_TRANSFORMING_FIN_ACCT = "Error transforming Financial Accounts: ";
	public static final String ERROR_TRANSFORMING_FA_CONDITIONS = "Error transforming FA Conditions: ";
	/**
	 * This template has two placeholders. For example, String.format(ERROR_TRANSFORMING_RESPONSE,
	 * "Account", "bad date") gives "Error transforming response for Account: bad date".
	 */
	public static final String ERROR_TRANSFORMING_RESPONSE = "Error transforming response for %s: %s";

	public static final String ERROR_GENERATING_JWT = "Error generating JWT";

	public static final String ERROR_CALLING_SALESFORCE_API = "Error calling Salesforce Composite API: ";

	public static final String INTERNAL_ERROR = "Something went wrong, please contact the administrator.";
	public static final String UNKNOWN_ERROR = "Unknown error occurred.";

	public static final String MAPPING_LOGIC_ERROR = "Mapping logic not implemented for input type: ";

	/**
	 * These are literal JSON key names, so their spelling and case must match the payloads
	 * exactly.
	 */
	public static final String ID = "id";
	public static final String SUCCESS = "success";

	public static final String ERRORS = "errors";
	public static final String MESSAGE = "message";

	public static final String ALLORNONE = "allOrNone";
	public static final String RECORDS = "records";

	/**
	 * This is the form-encoded body prefix for the JWT bearer grant. The signed JWT is appended
	 * straight after "assertion=" with no further encoding.
	 */
	public static final String GRANT_TYPE = "grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer&assertion=";
	
	public static final String ACCESS_TOKEN = "access_token";
	public static final String ACCESS_TOKEN_ERROR = "Failed to get access token";

	public static final String FILE_NOT_FOUND = "File Not Found";

}
