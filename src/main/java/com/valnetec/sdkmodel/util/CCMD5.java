/*
 * Hashes bytes with MD5 into lowercase hex, returning null if MD5 is unavailable.
 */
package com.valnetec.sdkmodel.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CCMD5 {

	/**
	 * 数据的 MD5，小写十六进制
	 */
	public static String getMessageDigest(byte[] data) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// b & 0xff turns the signed byte into 0 to 255 so %02x gives two digits; e.g. byte
				// -1 becomes "ff", and 16 bytes become 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
