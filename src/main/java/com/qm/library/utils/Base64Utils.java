/*
 * Converts bytes to and from standard Base64 text. The static block fills ENCODE_TABLE, which maps
 * a 6-bit value to a char, and DECODE_TABLE, which maps an ASCII char back to its value. encode
 * walks the input three bytes at a time and pads the tail. decode first compacts whitespace, then
 * checks length, alphabet and padding, and returns null on any violation.
 */
package com.qm.library.utils;

/**
 * describe: Base64 编码,解码 工具类
 */

public final class Base64Utils {

    private static final int BASE_LENGTH = 128;

    private static final int EIGHTBIT = 8;

    private static final int SIXTEENBIT = 16;

    private static final int TWENTYFOURBITGROUP = 24;

    private static final int FOURBYTE = 4;

    /**
     * As an int, -128 has the byte sign bit 0x80 set, so c & SIGN is zero exactly when the byte is
     * non-negative.
     */
    private static final int SIGN = -128;

    private static final int ALPHABET_SIZE = 64;

    private static char PAD_CHAR = '=';

    /**
     * The table covers ASCII only. Every entry outside the 64-character alphabet stays -1.
     */
    private static byte[] DECODE_TABLE = new byte[BASE_LENGTH];

    // 获取码表
    private static char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

    static {

        for (int i = 0; i < BASE_LENGTH; i++) {
            DECODE_TABLE[i] = -1;
        }

        // Each letter maps to its offset from the first letter of its range: 'C' gives 2, 'c'
        // gives 28 and '9' gives 61.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // Index-to-character mapping: A-Z is 0-25, a-z is 26-51, 0-9 is 52-61, '+' is 62 and '/'
        // is 63.
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';// 63 ->111111
    }

    private static boolean isPadding(char c1) {
        return (c1 == PAD_CHAR);
    }

    private static boolean isBase64Char(char c1) {
        // The range check must come first, because a char of 128 or above would index past
        // DECODE_TABLE.
        return (c1 < BASE_LENGTH && DECODE_TABLE[c1] != -1);
    }

    /**
     * 基础的 base64 编码
     *
     * @param binaryData binaryData
     * @return base64 加密后的 string
     */
    public static String encode(byte[] binaryData) {
        // null gives null, and an empty array gives "".
        if (binaryData == null) {
            return null;
        }

        // Working in bits makes the remainder y equal to 0, 8 or 16, and that value selects the
        // tail case below.
        int lengthDataBits = binaryData.length * EIGHTBIT;
        if (lengthDataBits == 0) {
            return "";
        }

        // Output is always whole 4-char groups. For example, 5 bytes is 40 bits, so x=1 and y=16,
        // giving 8 chars.
        int y = lengthDataBits % TWENTYFOURBITGROUP;
        int x = lengthDataBits / TWENTYFOURBITGROUP;
        char[] encodedData;
        // For example, 3 bytes gives x=1 with no remainder, so 4 chars; 1 byte gives x=0 and y=8,
        // so one padded group of 4.
        if (y != 0) {
            encodedData = new char[(x + 1) * FOURBYTE];
        } else {
            encodedData = new char[x * FOURBYTE];
        }

        byte k, p0, q0, p1, p2, q1, r0, r1, r2, s0, c1, c2, c3;
        int encodedIndex = 0;
        int dataIndex = 0;

        // Each pass turns 3 bytes into 4 six-bit indices. For "Man" (0x4D 0x61 0x6E): s0 = 0x4D>>2
        // = 19 'T', r0 = (1<<4)|6 = 22 'W', r1 = (1<<2)|1 = 5 'F', r2 = 0x6E&0x3f = 46 'u', giving
        // "TWFu".
        for (int i = 0; i < x; i++) {
            c1 = binaryData[dataIndex++];
            c2 = binaryData[dataIndex++];
            c3 = binaryData[dataIndex++];

            k = (byte) (c2 & 0xf);
            p0 = (byte) (c1 & 3);

            // 取出高 6 位
            p1 = (byte) (((c1 & SIGN) == 0) ? c1 >> 2 : (c1) >> 2 ^ 0xc0);
            // 取出高 4 位
            p2 = (byte) (((c2 & SIGN) == 0) ? c2 >> 4 : (c2) >> 4 ^ 0xf0);

            q0 = (byte) (c3 & 0x3f);
            // Keeps only c3's top two bits; for 0xC0, (-1)^0xfc leaves 3.
            q1 = (byte) (((c3 & SIGN) == 0) ? c3 >> 6 : (c3) >> 6 ^ 0xfc);
            // p0 is at most 3 and p2 at most 15, so r0 stays in 0..63; r1 is bounded the same way,
            // so every table index is in range.
            r0 = (byte) (p0 << 4 | p2);
            r1 = (byte) (k << 2 | q1);
            r2 = (byte) q0;
            s0 = (byte) p1;

            encodedData[encodedIndex++] = ENCODE_TABLE[s0];
            encodedData[encodedIndex++] = ENCODE_TABLE[r0];
            encodedData[encodedIndex++] = ENCODE_TABLE[r1];
            encodedData[encodedIndex++] = ENCODE_TABLE[r2];
        }

        // form integral number of 6-bit groups
        if (y == EIGHTBIT) {
            c1 = binaryData[dataIndex];
            p0 = (byte) (c1 & 3);
            s0 = (byte) (((c1 & SIGN) == 0) ? c1 >> 2 : (c1) >> 2 ^ 0xc0);
            r0 = (byte) (p0 << 4);
            encodedData[encodedIndex++] = ENCODE_TABLE[s0];
            encodedData[encodedIndex++] = ENCODE_TABLE[r0];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex] = PAD_CHAR;

        } else if (y == SIXTEENBIT) {

            // Two leftover bytes give three chars and one pad; 0x41 0x42 gives 16 'Q', (1<<4)|4 =
            // 20 'U' and 2<<2 = 8 'I', so "QUI=".
            c1 = binaryData[dataIndex++];
            c2 = binaryData[dataIndex];
            k = (byte) (c2 & 0xf);
            p0 = (byte) (c1 & 3);
            p1 = (byte) (((c1 & SIGN) == 0) ? c1 >> 2 : (c1) >> 2 ^ 0xc0);
            p2 = (byte) (((c2 & SIGN) == 0) ? c2 >> 4 : (c2) >> 4 ^ 0xf0);
            r0 = (byte) (p0 << 4 | p2);
            r1 = (byte) (k << 2);
            s0 = (byte) p1;

            encodedData[encodedIndex++] = ENCODE_TABLE[s0];
            encodedData[encodedIndex++] = ENCODE_TABLE[r0];
            encodedData[encodedIndex++] = ENCODE_TABLE[r1];
            encodedData[encodedIndex] = PAD_CHAR;
        }

        return new String(encodedData);
    }

    public static byte[] decode(String encodedString) {
        if (encodedString == null) {
            return null;
        }

        // toCharArray returns a fresh array, so compacting it in place leaves the string itself
        // untouched.
        char[] encodedData = encodedString.toCharArray();
        // Whitespace is compacted in place, and only the first len chars are used from here on.
        int len = stripWhitespace(encodedData);

        // The length is checked after whitespace removal, so "QU I=", five chars with a space,
        // counts as four and passes.
        if (len % FOURBYTE != 0) {
            return null;// should be divisible by four
        }

        int dataLen = len / FOURBYTE;
        // Input that is empty, or whitespace only, decodes to an empty array rather than null.
        if (dataLen == 0) {
            return new byte[0];
        } else {
            // The array is sized as if the last group had no padding; a padded result is copied
            // into a shorter array below.
            byte decodedData[] = new byte[dataLen * 3];
            int dataIndex = 0;
            int decodedIndex = 0;
            int x = 0;

            byte p0, p1, p2, p3, j, k, l;
            char q2, q3;

            // Every group except the last must be four alphabet chars, with no padding.
            for (; x < dataLen - 1; x++) {

                if (!isBase64Char(encodedData[dataIndex])) {
                    return null;
                } else if (!isBase64Char(encodedData[dataIndex + 1])) {
                    return null;
                } else if (!isBase64Char(encodedData[dataIndex + 2])) {
                    return null;
                } else if (!isBase64Char(encodedData[dataIndex + 3])) {
                    return null;
                }

                p0 = DECODE_TABLE[encodedData[dataIndex++]];
                p1 = DECODE_TABLE[encodedData[dataIndex++]];
                p2 = DECODE_TABLE[encodedData[dataIndex++]];
                p3 = DECODE_TABLE[encodedData[dataIndex++]];

                // This reverses encode. j joins p0's 6 bits with p1's top 2, k joins p1's low 4
                // with p2's top 4, and the byte cast on l keeps p2's low 2 bits above p3. For
                // "TWFu" (19, 22, 5, 46): j = 76|1 = 0x4D, k = 96|1 = 0x61, l = 366 & 0xff = 0x6E.
                j = (byte) (p0 << 2 | p1 >> 4);
                k = (byte) ((p1 & 0xf) << 4 | p2 >> 2 & 0xf);
                l = (byte) (p2 << 6 | p3);

                decodedData[decodedIndex++] = j;
                decodedData[decodedIndex++] = k;
                decodedData[decodedIndex++] = l;
            }

            // The last group's first two chars must be alphabet chars, because even with "==" they
            // still carry one byte.
            if (!isBase64Char(encodedData[dataIndex])) {
                return null;
            } else if (!isBase64Char(encodedData[dataIndex + 1])) {
                return null;
            }

            p0 = DECODE_TABLE[encodedData[dataIndex++]];
            p1 = DECODE_TABLE[encodedData[dataIndex++]];
            q2 = encodedData[dataIndex++];
            q3 = encodedData[dataIndex];

            // Only the last group may end in "==" or "=". Any other placement of '=' returns null.
            if (!isBase64Char(q2) || !isBase64Char(q3)) {

                if (isPadding(q2) && isPadding(q3)) {
                    // Non-zero unused low bits are rejected, so only canonical encodings decode.
                    if ((p1 & 0xf) != 0) // last 4 bits should be zero
                    {
                        return null;
                    }
                    // The result is trimmed to the real length. For example, "QQ==" has x=0, so it
                    // yields 1 byte.
                    byte[] tmp = new byte[x * 3 + 1];
                    System.arraycopy(decodedData, 0, tmp, 0, x * 3);
                    tmp[decodedIndex] = (byte) (p0 << 2 | p1 >> 4);
                    return tmp;
                } else if (!isPadding(q2) && isPadding(q3)) {
                    p2 = DECODE_TABLE[q2];
                    if ((p2 & 3) != 0) {
                        return null;
                    }
                    byte[] tmp = new byte[x * 3 + 2];
                    System.arraycopy(decodedData, 0, tmp, 0, x * 3);
                    tmp[decodedIndex++] = (byte) (p0 << 2 | p1 >> 4);
                    tmp[decodedIndex] = (byte) ((p1 & 0xf) << 4 | p2 >> 2 & 0xf);
                    return tmp;
                } else {
                    // Covers a pad before a data char, as in "QU=I", and a non-alphabet char that
                    // is not a pad in the last group.
                    return null;
                }
            } else {
                // With no padding, the last group decodes like the loop's groups and fills all
                // dataLen*3 bytes of decodedData.
                p2 = DECODE_TABLE[q2];
                p3 = DECODE_TABLE[q3];
                j = (byte) (p0 << 2 | p1 >> 4);
                k = (byte) ((p1 & 0xf) << 4 | p2 >> 2 & 0xf);
                l = (byte) (p2 << 6 | p3);
                decodedData[decodedIndex++] = j;
                decodedData[decodedIndex++] = k;
                decodedData[decodedIndex] = l;
            }
            return decodedData;
        }
    }

    /**
     * Keeps non-whitespace chars at the front of the array and returns their count.
     */
    private static int stripWhitespace(char[] data) {

        if (data == null) {
            return 0;
        }
        int size = data.length;
        int index = 0;
        int newSize = 0;
        // Order is kept: for "QU\nI=" the array starts "QUI=", and the stale chars after it lie
        // beyond the returned count.
        for (; index < size; ++index) {
            if (!isWhitespace(data[index])) {
                data[newSize++] = data[index];
            }
        }
        return newSize;
    }

    private static boolean isWhitespace(char ch) {
        // Only these four chars are dropped; any other char is kept and must pass the alphabet or
        // padding checks.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

}
