/*
 * Hashes passwords with PBKDF2-HMAC-SHA1 and checks them against stored hashes. Both generators
 * draw a random 16-byte salt, run 1000 iterations for a 512-bit key and encode the result as
 * iterations:saltHex:hashHex. validatePassword parses that string, recomputes with the same salt,
 * iteration count and length, and compares.
 */
package tv.galritec.iptv.helper;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PBKDF2WithHmacSHA1 {

	public PBKDF2WithHmacSHA1() {

	}

	public static String generateStorngPasswordHash(String password)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		int iterations = 1000;
		char[] chars = password.toCharArray();
		byte[] salt = getSalt();
		// 64 * 8 = 512 bits, giving a 64-byte hash and 128 hex characters.
		PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, 64 * 8);
		SecretKeyFactory skf = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		byte[] hash = skf.generateSecret(spec).getEncoded();
		return iterations + ":" + toHex(salt) + ":" + toHex(hash);
	}

	public static char[] generateStorngPasswordHash(char[] chars)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		int iterations = 1000;
		byte[] salt = getSalt();
		PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, 64 * 8);

		SecretKeyFactory skf = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		byte[] hash = skf.generateSecret(spec).getEncoded();
		return (iterations + ":" + toHex(salt) + ":" + toHex(hash)).toCharArray();
	}

	private static byte[] getSalt() throws NoSuchAlgorithmException {
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		byte[] salt = new byte[16];
		sr.nextBytes(salt);
		return salt;
	}

	public static boolean validatePassword(String password, String storedPass)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Expects exactly the three-part format; other input throws while parsing or indexing.
		String[] parts = storedPass.split(":");
		int iterations = Integer.parseInt(parts[0]);
		byte[] salt = fromHex(parts[1]);
		byte[] hash = fromHex(parts[2]);

		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt,
				iterations, hash.length * 8);
		SecretKeyFactory skf = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		byte[] testHash = skf.generateSecret(spec).getEncoded();

		// Starting from the XOR of the lengths and OR-ing every byte difference compares all bytes
		// without stopping at the first mismatch; any difference leaves diff nonzero.
		int diff = hash.length ^ testHash.length;
		for (int i = 0; i < hash.length && i < testHash.length; i++) {
			diff |= hash[i] ^ testHash[i];
		}
		return diff == 0;
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(
					hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String toHex(byte[] array) {
		// Signum 1 reads the bytes as an unsigned number, but leading zero bytes drop out of
		// toString; e.g. {0x00, 0x0f} gives "f", so 3 zeros are prefixed to reach "000f".
		BigInteger biginteger = new BigInteger(1, array);
		String hex = biginteger.toString(16);

		int paddingLenght = (array.length * 2) - hex.length();
		if (paddingLenght > 0)
			return String.format("%0" + paddingLenght + "d", 0) + hex;
		else
			return hex;
	}
}
