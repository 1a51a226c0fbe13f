package com.branelia.wallsync;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a sender's signature over a transfer offer. The public key is an RSA key in Base64 X.509
 * (SubjectPublicKeyInfo) DER form, the signature is SHA1withRSA in Base64, and the signed data is
 * the UTF-8 bytes of userid + url + rsname + rsmd5.
 */
public final class SignatureVerifier {

	private SignatureVerifier() {
	}

	/**
	 * Returns false on any failure: a missing or malformed key or signature counts as not verified.
	 */
	public static boolean verify(String publicKey, String sign, String data) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(data.getBytes("utf-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
