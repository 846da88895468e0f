/*
 * Computes the MD5 of a file's contents as a 32-character lowercase hex string, feeding the file
 * to the digest in 1024-byte chunks, or returns null when no hash can be made.
 */
package com.obbetia.icast.phone.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5工具类
 */

public class MD5Util {
    public static String getFileMD5(File file) {
        // Directories and paths that do not exist return null before any digest is created.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // A read may fill less than the buffer, so only len bytes go to the digest; -1 marks
            // end of file and ends the loop.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an I/O error while reading, yields null rather than a partial
            // hash.
            return null;
        }
        // Signum 1 reads the digest as unsigned; the hex string is left-padded with zeros
        // to 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
