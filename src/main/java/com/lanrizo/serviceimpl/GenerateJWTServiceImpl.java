/*
 * Builds the RS256-signed JWT of Salesforce's JWT-bearer flow. The claims and the path of the
 * PKCS#8 PEM private key come from Key Vault; they are read once at startup, since
 * SecretClientWrapper blocks and generateJWT() is called on non-blocking threads.
 */
package com.lanrizo.serviceimpl;

import com.lanrizo.constants.MessageConstants;
import com.lanrizo.exception.GeneratingJwtException;
import com.lanrizo.helper.SecretClientWrapper;
import com.lanrizo.service.IGenerateJWTService;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GenerateJWTServiceImpl implements IGenerateJWTService {

	private static final long EXPIRATION_MILLIS = 3 * 60 * 1000L;

	@Autowired
	private SecretClientWrapper secretClientWrapper;

	private String loginUrl;
	private String pemPath;
	private String username;
	private String clientId;

	/**
	 * Reads the JWT settings from Key Vault while blocking is still allowed.
	 */
	@PostConstruct
	public void init() {
		loginUrl = secretClientWrapper.getSecret("SFLoginURL");
		pemPath = secretClientWrapper.getSecret("SFPemPath1");
		username = secretClientWrapper.getSecret("SFUsername");
		clientId = secretClientWrapper.getSecret("SFClientId");
	}

	@Override
	public String generateJWT() {
		try {
			return Jwts.builder().setIssuer(clientId).setSubject(username).setAudience(loginUrl)
					.setExpiration(new Date(System.currentTimeMillis() + EXPIRATION_MILLIS))
					.signWith(readPrivateKey(), SignatureAlgorithm.RS256).compact();
		} catch (NoSuchFileException e) {
			throw new GeneratingJwtException(MessageConstants.FILE_NOT_FOUND);
		} catch (Exception e) {
			throw new GeneratingJwtException(MessageConstants.ERROR_GENERATING_JWT);
		}
	}

	/**
	 * Reads the PKCS#8 PEM private key from the file whose path Key Vault holds.
	 */
	private PrivateKey readPrivateKey() throws Exception {
		String pem = Files.readString(Path.of(pemPath)).replaceAll("-----[A-Z ]+-----", "");
		byte[] der = Base64.getMimeDecoder().decode(pem);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}
}
