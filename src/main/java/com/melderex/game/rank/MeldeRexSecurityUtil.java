/*
 * Provides DES-CBC encryption and decryption of UTF-8 text with Base64 output, keyed by MD5
 * digests of fixed-format strings. Each 16-byte digest is split into two 8-byte DES keys; the
 * command variant chains two DES passes, and the seed variant adds a middle pass keyed by the
 * seed's eight little-endian bytes. Every DES pass reuses its key bytes as the IV. Low-level
 * failures are caught and yield null, and a null from an inner pass travels through the chain as
 * null.
 */
package com.melderex.game.rank;

import android.content.Context;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.util.encoders.Base64;

public class MeldeRexSecurityUtil {
	public static String decrypt(String text , String did ) throws java.io.UnsupportedEncodingException {
		long seed = 19870626;
		// The seed is fixed, so this inverts encrypt(text, seed, did) only when that call used the
		// same seed.
		return decrypt(text, seed, did);
	}

	/**
	 * The inverse of encrypt(text, seed, did).
	 */
	public static String decrypt(String text , long seed , String did ) throws java.io.UnsupportedEncodingException {
		byte[] rawKey = md5("pub=Storm,device="+did+",name=Game,key="+seed);
		byte[] k1 = new byte[8];
		byte[] k2 = new byte[8];
		byte[] seedBytes = getBytes(seed);

		System.arraycopy(rawKey, 0, k1, 0, 8);
		System.arraycopy(rawKey, 8, k2, 0, 8);
		// Undoes the encryption chain in reverse order: Base64 decode, then k2, then the seed key,
		// then k1.
		byte[] result = desDecrypt(k1, desDecrypt(seedBytes, desDecrypt(k2, Base64.decode(text))));
		return new String(result, "utf-8");
	}

	public static byte[] decrypt(Cipher cipher, Key key, IvParameterSpec spec,
			byte[] buf) {
		if (null == cipher || null == key)
			throw new IllegalArgumentException(
					"cipher or key can not be null.");

		if (null == buf)
			return null;

		// Unlike the encrypt counterpart, an empty buffer returns null here instead of reaching
		// the cipher.
		if (0 == buf.length)
			return null;

		byte[] dec = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
			dec = cipher.doFinal(buf);
		} catch (Exception e) {

		}
		return dec;
	}	

	public static byte[] desDecrypt(Key key, IvParameterSpec spec, byte[] buf) {
		byte[] dec = null;
		try {
			Cipher cip = Cipher.getInstance("DES/CBC/PKCS5Padding");
			dec = decrypt(cip, key, spec, buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dec;
	}

	public static byte[] desDecrypt(byte[] rawkey, byte[] buf) {
		byte[] dec = null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(rawkey);
			// DESKeySpec reads the first eight bytes of rawkey, and the same bytes form the CBC
			// IV; a key shorter than eight bytes throws, which is caught and gives null.
			return desDecrypt(
					SecretKeyFactory.getInstance("DES").generateSecret(
							desKeySpec), new IvParameterSpec(rawkey), buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dec;
	}
	
	public static byte[] desEncrypt(Key key, IvParameterSpec spec, byte[] buf) {
		byte[] dec = null;
		try {
			Cipher cip = Cipher.getInstance("DES/CBC/PKCS5Padding");
			dec = encrypt(cip, key, spec, buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dec;
	}

	public static byte[] desEncrypt(byte[] rawkey, byte[] buf) {
		byte[] dec = null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(rawkey);
			return desEncrypt(
					SecretKeyFactory.getInstance("DES").generateSecret(
							desKeySpec), new IvParameterSpec(rawkey), buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dec;
	}

	public static String encrypt(String text , long seed , String did ) throws java.io.UnsupportedEncodingException
	{
		byte[] rawKey	= md5("pub=Storm,device="+did+",name=Game,key="+seed);
		byte[] k1		= new byte[8];
		byte[] k2		= new byte[8];
		byte[] seedBytes = getBytes(seed);
		
		System.arraycopy(rawKey, 0, k1, 0, 8);
		System.arraycopy(rawKey, 8, k2, 0, 8);
		
		// Applies k1, then the seed key, then k2, and each pass pads to whole 8-byte blocks, so 5
		// UTF-8 bytes become 8, then 16, then 24 before Base64 turns them into 32 characters.
		byte[] result = Base64.encode(desEncrypt(k2, desEncrypt(seedBytes, desEncrypt(k1, text.getBytes("utf-8")))));
		return new String(result);	
	}
	
	public static String encrypt(String text , String command ) throws java.io.UnsupportedEncodingException
	{
		// The digest depends only on the command name, so every caller passing "Ranking" gets the
		// same two keys.
		byte[] rawKey	= md5("pub=Storm,cmd="+command+",name=Game");
		byte[] k1		= new byte[8];
		byte[] k2		= new byte[8];
		
		System.arraycopy(rawKey, 0, k1, 0, 8);
		System.arraycopy(rawKey, 8, k2, 0, 8);

		byte[] result = Base64.encode(desEncrypt(k2, desEncrypt(k1, text.getBytes("utf-8"))));
		return new String(result);	
	}

	public static byte[] encrypt(Cipher cipher, Key key, IvParameterSpec spec,
			byte[] buf) {
		if (null == cipher || null == key)
			throw new IllegalArgumentException(
					"cipher or key can not be null.");

		if (null == buf)
			return null;

		byte[] enc = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, spec);
			enc = cipher.doFinal(buf);
		} catch (Exception e) {

		}
		return enc;
	}

	/**
	 * Lowest byte first: 1 yields {1,0,0,0,0,0,0,0}.
	 */
	public static final byte[] getBytes(long l) {
		return new byte[] { (byte) (0xFF & l), (byte) (0xFF & (l >>> 8)),
				(byte) (0xFF & (l >>> 16)), (byte) (0xFF & (l >>> 24)),
				(byte) (0xFF & (l >>> 32)), (byte) (0xFF & (l >>> 40)),
				(byte) (0xFF & (l >>> 48)), (byte) (0xFF & (l >>> 56)) };
	}

	public static String getSystemDeviceID(Context context) {
		String androidId = android.provider.Settings.Secure.getString(context
				.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		return androidId;
	}
	
		public static byte[] md5(String text) throws java.io.UnsupportedEncodingException {
		byte [] ret = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so equal text always gives the same 16-byte digest that
			// callers split into two keys.
			digest.update(text.getBytes("utf-8"));
			ret = digest.digest();
		} catch ( NoSuchAlgorithmException e ) {
			e.printStackTrace();
		}
		return ret;
	}

	public static byte[] md5(byte[] buf) {
		byte [] ret = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(buf);
			ret = digest.digest();
		} catch ( NoSuchAlgorithmException e ) {
			e.printStackTrace();
		}
		return ret;
	}
}
