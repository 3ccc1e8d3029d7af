/*
 * Static helpers that encrypt and decrypt byte arrays, either with AES under a key derived from a
 * password or with RSA under a key the caller supplies. Each call builds its own Cipher, so the
 * methods share no state and can be called in any order.
 */
package msh.lib.base.crypt;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESRSA {

	public static byte[] encryptAES(byte[] data, byte[] pass) throws NoSuchAlgorithmException,
			UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// The AES key is the first 16 bytes of the 20-byte SHA-1 digest of pass, a 128-bit key, so
		// decryptAES must get the same pass bytes to rebuild the same key.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(pass), 16);
		// Plain "AES" leaves mode and padding to the provider's default, so encryption and
		// decryption must run where that default is the same for a round trip to work.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] decryptAES(byte[] data, byte[] pass) throws NoSuchAlgorithmException,
			UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(pass), 16);
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] encryptRSA(byte[] data, Key key) throws IllegalBlockSizeException, BadPaddingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException
	{
		// RSA handles one block per doFinal; input longer than the key's modulus and padding allow
		// fails with an exception instead of being split.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] cipherData = cipher.doFinal(data);
		return cipherData;
	}

	public static byte[] decryptRSA(byte[] data, Key key) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] cipherData = cipher.doFinal(data);
		return cipherData;
	}

}
