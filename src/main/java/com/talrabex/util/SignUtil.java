/*
 * Produces the request signature. xorEncode XORs each content byte with the hex digest of the key,
 * repeating the hex string as needed, then Base64-encodes the result with default flags, which
 * insert line breaks.
 */
package com.talrabex.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {
	
	public static String xorEncode(String key,String content){
	   key = digestHex(key);  
	   byte[] data = content.getBytes();  
	   int k = key.length();  
	   int len = data.length;  
	   byte[] b = new byte[data.length];  
	    for (int i = 0; i < len; i++) {  
	       // Byte i uses hex character i mod k, e.g. with k of 32, byte 32 reuses character 0.
	       b[i] = (byte)(data[i] ^ key.charAt(i % k));  
	    }  
	     String encodeContent = null;
	    try {  
	    	encodeContent = new String(Base64.encode(b,0),"utf-8");
	    } catch (UnsupportedEncodingException e1) {  
	      e1.printStackTrace();  
	    }
	      
	    return encodeContent;
	}
	public static String digestHex(String content) {    
	    try {
	    	 MessageDigest digest = MessageDigest.getInstance("");
			digest.update(content.getBytes());
		    byte[] digestBytes = digest.digest();  
		    StringBuffer hexValue = new StringBuffer("");  
		    for (int i = 0; i < digestBytes.length; i++) {  
		      int val = ((int) digestBytes[i]) & 0xff;  
		      // Values below 16 get a leading zero, so each byte becomes exactly two lowercase hex
		      // digits, e.g. 10 becomes 0a; null is returned if the algorithm is unavailable.
		      if (val < 16) {  
		        hexValue.append("0");  
		      }  
		      hexValue.append(Integer.toHexString(val));  
		    }    
	    return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}   
	    return null;
	} 
}
