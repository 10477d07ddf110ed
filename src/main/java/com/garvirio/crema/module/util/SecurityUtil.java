/*
 * Static helpers for symmetric encrypt and decrypt pairs (Blowfish, DES, Triple DES in ECB and CBC
 * modes, and AES), an HMAC-SHA1 signer and a byte-to-hex formatter. Most pairs take a String key
 * and turn both key and text into bytes with the platform default charset, so a decrypt call must
 * use the same key and transformation as the matching encrypt call. Every cipher method catches
 * its failures and returns null, including a null input or key. HMAC_SHA1 instead throws
 * SignatureException.
 */
package com.garvirio.crema.module.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
	
	public static byte[] encryptBlowfish(String str, String key){
		try{		
			// The key's bytes are used as given, so their length must suit the provider's Blowfish
			// key range or init fails and null is returned.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
		    // Instantiate the cipher
		    Cipher cipher = Cipher.getInstance("Blowfish");
		    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		
		    return cipher.doFinal(str.getBytes());
		}
		catch(Exception ex){
			return null;
		}
	}
	
	public static String decryptBlowfish(byte[] encrypted, String key){
		try{
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			byte[] decrypted = cipher.doFinal(encrypted);  
			
			// Decodes with the default charset, the same one encryptBlowfish used in getBytes.
			return new String(decrypted);			
		}
		catch(Exception ex){
			return null;
		}
	}
	/**
	 * Encrypts a string using DES
	 */
	public static byte[] encryptDES(String str, String key){
		try
		{
		// DESKeySpec reads only the first 8 key bytes, so "abcdefgh1" and "abcdefgh2" give the
		// same key. With fewer than 8 bytes it throws, and the method returns null.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		 SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		  
		 Cipher Desede = Cipher.getInstance("DES/ECB/PKCS5Padding");
		
		 Desede.init(Cipher.ENCRYPT_MODE, secretKey);
		         
		 // PKCS5 padding pads to whole 8-byte blocks: 5 input bytes become 8 output bytes, and 8
		 // input bytes become 16.
		 return Desede.doFinal(str.getBytes());
		}
		catch (Exception e)
		{
		 return null;
		}
	}

	/**
	 * Decrypts data using DES algorithm
	 * @param data the encrypted data
	 * @param key the key to be used to decrypt the data
	 * @return the decrypted string of data
	 */
	public static String decryptDES(byte[] data,String key){
		try{
			 DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());

			 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			 SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
	         
			 
			 Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	         cipher.init(Cipher.DECRYPT_MODE, secretKey);
			 // A wrong key usually fails the padding check in doFinal, and the catch then returns
			 // null.
			 return new String(cipher.doFinal(data));
	       
		}
		catch (Exception e){
			return null;
		}
	}
	/**
	 * 3DES Encrypt
	 */
	public static byte[] encryptTripleDES(String str,String key){
		try
		{
		 // DESedeKeySpec needs at least 24 key bytes and uses the first 24; a shorter key makes
		 // the method return null.
		 DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key.getBytes());
		 SecretKeyFactory secKeyFactory = SecretKeyFactory.getInstance("DESede");
		
		 SecretKey secretKey = secKeyFactory.generateSecret(desedeKeySpec);
		         
		 Cipher Desede = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		
		  Desede.init(Cipher.ENCRYPT_MODE, secretKey);
		                 
		  return Desede.doFinal(str.getBytes());
		                        
		 } catch (Exception e)
		 {
		 return null;
		 }
		}
	/**
	 * 3DES Decrypt
	 */
	public static String decryptTripleDES(byte[] bData, String key){
	 try
	 {
	  DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key.getBytes());
	  SecretKeyFactory secKeyFactory = SecretKeyFactory.getInstance("DESede");
	  SecretKey secretKey = secKeyFactory.generateSecret(desedeKeySpec);
	          
	  Cipher Desede = Cipher.getInstance("DESede/ECB/PKCS5Padding");
	  Desede.init(Cipher.DECRYPT_MODE, secretKey);
	  
	  return new String(Desede.doFinal(bData));
	
	  } catch (Exception e)
	  {
	   return null;
	  }
	}
	
	public static String encryptTripleDesCBC(byte[] key, byte[] iv, String message, String encodingType) {
        try {
            // The key bytes are used as given, with no DESedeKeySpec check.
            SecretKeySpec skeySpec = new SecretKeySpec(key,"DESede");
            // Arrays.copyOf forces the IV to the 8 bytes DESede CBC needs: a 10-byte IV loses its
            // last 2 bytes, and a 5-byte IV gets 3 zero bytes added.
            IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOf(iv, 8));
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] messageBytes = null;
            try {
                messageBytes = message.getBytes(encodingType);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] encrypted = cipher.doFinal(messageBytes);

            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; trim()
            // drops only the outer whitespace, so longer outputs keep their inner line breaks.
            return new String(Base64.encode(encrypted, Base64.DEFAULT)).trim();

        } catch (InvalidAlgorithmParameterException e) {
            System.out.println("Invalid Algorithm");
        } catch (NoSuchPaddingException e) {
            System.out.println("No Such Padding");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("No Such Algorithm");
        } catch (InvalidKeyException e) {
            System.out.println("Invalid Key");
        } catch (BadPaddingException e) {
            System.out.println("Invalid Key");
        } catch (IllegalBlockSizeException e) {
            System.out.println("Invalid Key");
        }
        // Each checked crypto exception listed above prints a message and falls through to this
        // null; any other exception passes to the caller.
        return null;
    }
    public static String decryptTripleDesCBC(byte[] key, byte[] iv, String message, String encodingType) {
        try {
            byte[] messageBytes = null;
            try {
                // Undoes the Base64 step of encryptTripleDesCBC before decrypting.
                messageBytes = Base64.decode(message.getBytes(encodingType), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SecretKeySpec skeySpec = new SecretKeySpec(key,"DESede");
            // The IV must be cut or padded the same way as in encryptTripleDesCBC, or the first
            // decrypted block comes out different.
            IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOf(iv, 8));

            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(messageBytes);

            return new String(decrypted);

        } catch (InvalidAlgorithmParameterException e) {
            System.out.println("Invalid Algorithm");
        } catch (NoSuchPaddingException e) {
            System.out.println("No Such Padding");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("No Such Algorithm");
        } catch (InvalidKeyException e) {
            System.out.println("Invalid Key");
        } catch (BadPaddingException e) {
            System.out.println("Invalid Key");
        } catch (IllegalBlockSizeException e) {
            System.out.println("Invalid Key");
        }
        return null;
    }
	
	/**
	 * AES128 バイナリmode
	 */
	public static byte[] encryptAES128(String str, String key){
		try{

		// A 16-byte key gives AES-128; a key length AES does not accept makes init throw, and the
		// method returns null.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		// "AES" with no mode uses the provider's default transformation, and decryptAES128 asks
		// for the same one.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		  
		return cipher.doFinal(str.getBytes());
		}
		catch(Exception ex){
			return null;
		}
	}
	/**
	 * AES128の復号化
	 * binary mode
	 */
	public static String decryptAES128(byte[] data,String key){
		try{
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		    Cipher cipher = Cipher.getInstance("AES");
		     
		    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		     
		    // The input must be the whole ciphertext from encryptAES128, a multiple of 16 bytes,
		    // or doFinal throws and null is returned.
		    byte[] dec = cipher.doFinal(data);
		     
		    return new String(dec);
	    }catch(Exception ex){
	    	return null;
	    }
	}
	
	/**
	 * Unlike the cipher helpers, this one throws SignatureException with the cause in its message
	 * instead of returning null. The result is the raw 20-byte digest, which toHexString can turn
	 * into 40 hex characters.
	 */
	public static byte[] HMAC_SHA1(String base_string,String key) throws SignatureException {  
		byte[] bret = null;
		try {  
			final String HMAC_SHA1 = "HmacSHA1";  
            SecretKeySpec signingKey;   
            signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1);
            Mac mac = Mac.getInstance(HMAC_SHA1);  
            mac.init(signingKey); 
            bret = mac.doFinal(base_string.getBytes());
		}
		catch (Exception e) {  
			e.printStackTrace();
			throw new SignatureException("HMAC-SHA1 failed: " + e);
        }
		return bret;
	}
	  
	/*
	バイト配列を16進文字列に変換
	*/
    public static String toHexString(byte[] data) throws UnsupportedEncodingException {
        // 16進文字列に変換した際,1バイトは2文字になるので2倍の長さの配列にする
        byte[] hexChars = new byte[data.length * 2];
        // j moves two places for each input byte, filling the array that is twice the input
        // length.
        int j = 0;
        for(byte b: data) {
            // The mask turns the signed byte into 0..255; without it, byte -1 would stay negative
            // and v >>> 4 would index far past the 16-entry table. With the mask it becomes 255,
            // giving "ff".
            int v = b & 0xFF;
            // The high nibble comes first: for 0x3C, 0x3C >>> 4 = 3 gives '3', then 0x3C & 0x0F =
            // 12 gives 'c'.
            hexChars[j++] = HEX_CHAR_TABLE[v >>> 4];
            hexChars[j++] = HEX_CHAR_TABLE[v & 0x0F];
        }
        // Every table entry is an ASCII digit or letter, so the decode maps one byte to one
        // character; empty input gives "".
        return new String(hexChars,"ASCII");
    }

/**
 * Lowercase letters make the output lowercase hex.
 */
static final byte[] HEX_CHAR_TABLE = new byte[] {(byte) '0', (byte) '1',
        (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8',
        (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'};
}
