package com.fl.saas.common.util;

public class FileTypeUtils {

    /**
     * Names the image type from the leading magic bytes: "gif", "png" or "jpg". Any other
     * header gives null.
     */
    public static String getFileType(byte[] head) {
        if (startsWith(head, 'G', 'I', 'F', '8')) {
            return "gif";
        }
        if (startsWith(head, 0x89, 'P', 'N', 'G')) {
            return "png";
        }
        if (startsWith(head, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        }
        return null;
    }

    /**
     * Compares each byte as unsigned against the magic values. A header shorter than the magic
     * never matches.
     */
    private static boolean startsWith(byte[] head, int... magic) {
        if (head.length < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            // The & 0xFF turns the signed byte into 0..255. Without it 0x89 would read as -119 and
            // never match.
            if ((head[i] & 0xFF) != magic[i]) {
                return false;
            }
        }
        return true;
    }
}
