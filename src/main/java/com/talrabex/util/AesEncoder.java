/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding. The result is Base64-encoded without
 * line breaks and then URL-encoded as UTF-8; if any step fails, an empty string comes back.
 */
package com.talrabex.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncoder {
	
	public static String encryptAes(String key,String content){
		byte[] result = null;
		String aesString ="";
		try {
			Key scretKey = buildKey(key);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, scretKey);
			result = cipher.doFinal(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(null != result){
				aesString = new String(Base64.encode(result,Base64.NO_WRAP));
				if(aesString !=null){
					aesString = URLEncoder.encode(aesString, "utf-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(aesString ==null){
			aesString = "";
		}
		return aesString;
	}
	
	private static Key buildKey(String key) throws Exception{
		Key mKey = null;
		try {
			// Key bytes come from the platform default charset. Cipher.init accepts only 16, 24 or
			// 32 bytes; other lengths fail there, and encryptAes then returns an empty string.
			mKey = new SecretKeySpec(key.getBytes(),"AES");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return mKey;
	}
}
