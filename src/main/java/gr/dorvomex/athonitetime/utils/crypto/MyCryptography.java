/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from a password by
 * PBKDF2, and carries the ciphertext as Base91 text. setupEncrypt draws a random salt and lets the
 * cipher pick the IV, and exposes both as hex through getSalt and getInitVector. setupDecrypt
 * takes those hex values back to rebuild the same key and IV. encryptAES and decryptAES return
 * null until the matching setup has run, and they turn every failure into null. Hex conversion and
 * a character XOR helper sit alongside as standalone utilities.
 */
package gr.dorvomex.athonitetime.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MyCryptography {
	/**
	 * Salt size in bytes for setupEncrypt; its hex form is twice as long, 16 characters.
	 */
	public static final int SALT_LEN = 8;
	private boolean decryptorReady = false;
	private boolean encryptorReady = false;
	private String charset = "UTF-8";
	private String password = null;
	private String salt = null;
	private String initVector = null;
	byte[] ivBytes = null;
	byte[] saltBytes = null;
	private javax.crypto.Cipher encryptCipher = null;
	private javax.crypto.Cipher decryptCipher = null;

	private CryptoSemaphore semaphore;

	/**
	 * Only this constructor creates the semaphore; objects built with the three-argument
	 * constructor return null from getSemaphore.
	 */
	public MyCryptography(String thePassword) {
		this.password    = thePassword;
		this.semaphore   = new CryptoSemaphore();
	}

	/**
	 * The salt and IV must be even-length hex, and hexToByte throws on null. No cipher is built
	 * here, so a setup method is still needed before encrypting or decrypting.
	 */
	public MyCryptography(String thePassword, String theSalt, String theInitVector) {
		this.password = thePassword;
		this.salt = theSalt;
		this.initVector = theInitVector;
		saltBytes  = hexToByte(salt);
		ivBytes    = hexToByte(initVector);
	}

	public static String byteToHex(byte[] bytes) {

		if (bytes == null){
			return null;
		}

		final String HEXES = "0123456789ABCDEF";
		char c0, c1;
		final StringBuilder hex = new StringBuilder(2 * bytes.length);
		for (final byte b : bytes) {
			// Masking with 240 keeps only bits 4 to 7 of the sign-extended byte, so negative bytes
			// map correctly: 0xA5 gives 10 then 5, which is "A5". Output is always uppercase.
			c0 = HEXES.charAt((b & 240) >> 4);
			c1 = HEXES.charAt(b & 15);
			hex.append(c0).append(c1);
		}
		return hex.toString();
	}

	public static byte[] hexToByte(String hex) {
		final int len = hex.length();
		final byte[] data = new byte[len / 2];
		// Each pair of characters becomes one byte, so "1F" gives (1 << 4) + 15 = 31. An
		// odd-length string throws at the final pair, since charAt(i+1) runs past the end.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
					+ Character.digit(hex.charAt(i+1), 16));
		}
		return data;
	}

	public String decrypt(String encryptedString) {
		return decryptAES(encryptedString);
	}

	// decrypt via AES
	public String decryptAES(String encryptedBase64){

		final byte[] decryptedBytes;               // buffer to hold decrypted text

		if (decryptCipher == null || (encryptedBase64 == null)){
			return null;
		}

		// Any failure, such as a wrong password, salt or IV that surfaces as a padding error, ends
		// in the catch and returns null rather than throwing.
		try {
			//decode the Base91 text, converting it to real AES encrypted bytes
			decryptedBytes = decryptCipher.doFinal(Base91.decodeFromString(encryptedBase64));

			return new String(decryptedBytes, charset);      // return decrypted string

		} catch (Exception e) {
			return null;
		}
	}

	// encrypt
	public String encrypt(String text) {
		return encryptAES(text);
	}

	// encrypt via AES
	public String encryptAES(String text){
		final byte[] encryptedByte;
		if (encryptCipher == null || (text == null)){
			return null;
		}
		try {
			// The text is first encoded with the current charset, and an unknown charset name
			// throws here and yields null. doFinal resets the cipher to its initialised state, so
			// every call after one setupEncrypt reuses the same salt and IV, and the decryptor
			// needs exactly those.
			encryptedByte  = encryptCipher.doFinal(text.getBytes(charset));
			if (encryptedByte == null){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return Base91.encodeToString(encryptedByte);
	}

	public String getCharset(){
		return this.charset;
	}

	public boolean getDecryptorStatus(){
		return decryptorReady;
	}

	// method to let calling program know if object is initialized for encrypt or not
	public boolean getEncryptorStatus(){
		return encryptorReady;
	}

	public String getInitVector(){
		return  this.initVector;
	}

	public String getSalt(){
		return  this.salt;
	}

	public CryptoSemaphore getSemaphore() {
		return this.semaphore;
	}

	public void setCharset(String charset){
		this.charset = charset;
	}

	// initialize for decrypt
	public void setupDecrypt(String theInitVector, String theSalt)
			throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

		SecretKeySpec secretKey;
		SecretKey Dsecret;
		// Cleared first so that a throw partway through leaves the decryptor marked not ready.
		decryptorReady = false;

		// create key based on password + salt
		saltBytes  = hexToByte(theSalt);
		// Round-tripping through bytes stores the salt and IV as uppercase hex, matching what the
		// encryptor's getters report.
		salt = byteToHex(saltBytes);
		ivBytes    = hexToByte(theInitVector);
		initVector = byteToHex(ivBytes);

		final SecretKeyFactory decryptFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

		// Password, salt, 65536 iterations and the 128-bit length must match the encryptor's
		// exactly, or decryptAES returns null or wrong text. A null password throws here.
		final KeySpec Dspec = new PBEKeySpec(password.toCharArray(), saltBytes, 65536, 128);

		Dsecret = decryptFactory.generateSecret(Dspec);

		secretKey=new SecretKeySpec(Dsecret.getEncoded(),"AES");

		decryptCipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");

		// The IV comes from the caller rather than from the cipher, so it must be the 16-byte IV
		// produced by setupEncrypt.
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));

		decryptorReady = true;                  // show that decrypt is ready to go

	}

	// initialize cipher for encrypt
	public void setupEncrypt ()
			throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeyException {

		final SecureRandom random;
		SecretKey Esecret;
		SecretKeySpec Eskeyspec;

		encryptorReady = false;

		// create random salt
		random = new SecureRandom();
		// A fresh salt on every call means each setup derives a new key, so older ciphertext needs
		// its own earlier salt and IV to decrypt.
		saltBytes = new byte[SALT_LEN];
		random.nextBytes(saltBytes);
		salt = byteToHex(saltBytes);

		// create key based on password + salt
		final SecretKeyFactory encryptFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

		final KeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, 65536, 128);

		Esecret = encryptFactory.generateSecret(spec);
		Eskeyspec = new SecretKeySpec(Esecret.getEncoded(),"AES");

		encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// No IV is passed, so the provider generates a random one. It is read back from the
		// cipher's parameters so it can be shared with the decryptor.
		encryptCipher.init(Cipher.ENCRYPT_MODE, Eskeyspec);

		final AlgorithmParameters params = encryptCipher.getParameters();  // get initialization vector

		ivBytes = params.getParameterSpec(IvParameterSpec.class).getIV();

		initVector = byteToHex(ivBytes);

		encryptorReady = true;          // encrypt is ready to go
	}

	/**
	 * Same setup as the no-argument version, but the parameter-spec exception is caught and
	 * printed here, so callers face fewer checked exceptions.
	 */
	public void setupEncrypt (final String test)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {

		final SecureRandom random;
		javax.crypto.SecretKey secret;
		SecretKeySpec Eskeyspec;

		encryptorReady = false;

		// create random salt
		random = new SecureRandom();
		saltBytes = new byte[SALT_LEN];
		random.nextBytes(saltBytes);
		salt = byteToHex(saltBytes);

		// create key based on password + salt
		final SecretKeyFactory encryptFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

		final KeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, 65536, 128);

		secret = encryptFactory.generateSecret(spec);
		Eskeyspec = new SecretKeySpec(secret.getEncoded(),"AES");

		encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		encryptCipher.init(Cipher.ENCRYPT_MODE, Eskeyspec);

		final AlgorithmParameters params = encryptCipher.getParameters();  // get initialization vector

		try {
			ivBytes = params.getParameterSpec(IvParameterSpec.class).getIV();
		} catch (InvalidParameterSpecException e) {
			e.printStackTrace();
		}
		initVector = byteToHex(ivBytes);
		encryptorReady = true;          // encrypt is ready to go
	}

	/**
	 * XOR encrypts a string password with another string
	 * 
	 * @param textToEncrypt
	 *            The string to be encrypted or decrypted.
	 * @param password
	 *            A password to be used by the algorithm.
	 * @return The encrypted string.
	 */
	public String xorEncryptDecrypt(String textToEncrypt, String password) {
		// A blank first argument returns the second argument unchanged, and a null second argument
		// returns null.
		if (textToEncrypt == null || textToEncrypt.trim().isEmpty()) {
			return password;
		}
		else if (password == null) {
			return null;
		}
		final char[] rawBytes = textToEncrypt.toCharArray();
		final StringBuilder result = new StringBuilder();
		// The output has the length of the second argument, and the first argument is cycled as
		// the key. With "ab" and "xyz" the result is 'x'^'a', 'y'^'b', 'z'^'a'. Running it again
		// with the same first argument restores the input, since XOR undoes itself.
		for (int i = 0; i < password.length(); i++) {
			final char xor = rawBytes[i % rawBytes.length];
			result.append((char) (password.charAt(i) ^ xor));
		}
		return result.toString();
	}
}
