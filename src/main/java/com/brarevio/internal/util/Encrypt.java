/*
 * Hashes a string with SHA-1 over its UTF-8 bytes and returns the digest as 40 lowercase hex
 * characters, or null if hashing fails.
 */
package com.brarevio.internal.util;

import java.security.MessageDigest;

public class Encrypt {

  private static String convertToHex(byte[] data){
    StringBuilder buf = new StringBuilder();

    for (byte aData : data) {
      int high = (((int) aData) >>> 4) & 0x0F;
      int two = 0;

      // Two passes per byte, high nibble then low, so 0xAF gives "af"; masking with 0x0F undoes
      // the sign extension of negative bytes.
      while (two <= 1) {

        if (0 <= high && high <= 9) {
          buf.append((char) ('0' + high));
        } else {
          buf.append((char) ('a' + (high - 10)));
        }

        high = ((int) aData) & 0x0F;
        two++;
      }
    }

    return buf.toString();
  }

  public static String sha1(String str){
    String sha1 = null;

    try{
      MessageDigest msgDigest = MessageDigest.getInstance("SHA-1");
      byte bytes[] = str.getBytes("UTF-8");
      msgDigest.update(bytes,0,bytes.length);
      byte[] sha1hash = msgDigest.digest();

      sha1 = convertToHex(sha1hash);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return sha1;
  }
}
