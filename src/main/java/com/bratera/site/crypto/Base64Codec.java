/*
 * Converts between byte arrays and Base64 text, in the standard alphabet and in a URL-safe form
 * that swaps '+' and '/' for '-' and '_' and drops '=' padding. Both directions share two lookup
 * tables that the static block fills once: encodeTable maps a 6-bit value to its character, and
 * decodeTable maps an ASCII code back to 0–63, or to -1 when the code is not in the alphabet. The
 * URL-safe methods only rewrite characters and padding, then hand off to the standard encoder or
 * decoder, which do the bit packing.
 */
package com.bratera.site.crypto;

import java.util.regex.Pattern;

public class Base64Codec {

    /**
     * 解码缓存
     */
    private static final byte[] decodeTable = new byte[128];

    /**
     * 编码缓存
     */
    private static final char[] encodeTable = new char[64];

    /**
     * 生成编码缓存
     */
    static {
        // 清空解码缓存
        for (int offset = 0; offset < 128; offset++) {
            // Every code that is not an alphabet character stays -1, which is how isValidChar
            // rejects it. '=' also stays -1, so padding is checked separately.
            decodeTable[offset] = -1;
        }

        // 初始化大写字母缓存
        for (int offset = 'Z'; offset >= 'A'; offset--) {
            decodeTable[offset] = (byte) (offset - 'A');
        }

        // 初始化小写字母缓存
        for (int offset = 'z'; offset >= 'a'; offset--) {
            decodeTable[offset] = (byte) ((offset - 'a') + 26);
        }

        // 初始化数字缓存
        for (int offset = '9'; offset >= '0'; offset--) {
            decodeTable[offset] = (byte) ((offset - '0') + 52);
        }

        // 初始化'+'，'/'字符缓存
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // 初始化编码缓存
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        // With j fixed at 26, the test i + j <= 51 runs i from 0 to 25, which fills slots 26–51
        // with 'a'–'z'. The next loop fills slots 52–61 with the digits in the same way.
        for (int i = 0, j = 26; i + j <= 51; i++) {
            encodeTable[i + j] = (char) ('a' + i);
        }

        for (int i = 0, j = 52; i + j <= 61; i++) {
            encodeTable[i + j] = (char) ('0' + i);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }


    /**
     * 去字符数组中的空白字符
     *
     * @param data Base64编码产生的字符数组
     * @return 返回去掉空白字符后的有效字符长度
     */
    private static int stripWhitespace(final char[] data) {
        if (data == null) return 0;
        int offset = 0;
        int length = 0;
        // Moves the non-whitespace characters to the front of the same array. Characters past the
        // returned length keep their old values, so callers must read only up to that length.
        for (int i = 0, imax = data.length; i < imax; ++i) {
            if (!isWhitespace(data[i])) {
                data[offset++] = data[i];
                ++length;
            }
        }
        return length;
    }

    /**
     * Base64编码(URL安全)
     *
     * @param data 需要编码的字节数组
     * @return 返回原始数组编码后的字符串
     */
    public static String encodeUrlSafe(byte[] data) {
        // UrlSafe编码
        String result = encodeStandard(data);
        // Only the alphabet changes here. For example, bytes 0xFB 0xFF encode to "+/8=" and come
        // out as "-_8".
        result = result.replace("+", "-");
        result = result.replace("/", "_");
        // 去掉尾部的'='
        Pattern p = Pattern.compile("(=*$)", Pattern.DOTALL);
        // The pattern matches only a run of '=' at the very end, so only the trailing padding is
        // removed.
        result = p.matcher(result).replaceAll("");
        return result;
    }

    /**
     * 判断指定字符是否为空白字符
     *
     * @param ch 需要判断的字符
     * @return 如果是白空字符(SP|TAB|LF|CR)，则返回true
     */
    private static boolean isWhitespace(final char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * Base64解码(URL安全)
     *
     * @param data Base64编码后的字符串
     * @return 返回解码后的字节数组
     */
    public static byte[] decodeUrlSafe(String data) {
        try {
            data = data.replace("-", "+");
            data = data.replace("_", "/");
            StringBuilder stringBuilder = new StringBuilder();
            // Restores padding from the length: a remainder of 3 gets one '=' ("-_8" becomes
            // "+/8="), and a remainder of 2 gets two. A remainder of 1 also gets two, which leaves
            // the length off a multiple of 4, so decodeStandard returns null.
            if ((data.length() % 4) != 0) {
                if (((data.length() + 1) % 4) == 0) {
                    stringBuilder.append("=");
                } else {
                    stringBuilder.append("==");
                }
            }
            data += stringBuilder.toString();
            return decodeStandard(data);
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null argument, is printed
            // and turned into a null result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64编码(标准支持)
     *
     * @param data 需要编码的字节数组
     * @return 返回原始数组编码后的字符串
     */
    public static String encodeStandard(byte[] data) {
        if (data == null) return null;
        int dataBitLength = data.length * 8;
        if (dataBitLength == 0) return "";
        // Example: 5 bytes give 40 bits, so dataLength is 1 full 3-byte group and fewerThan24bits
        // is 16. The buffer is then (1 + 1) * 4 = 8 characters. The remainder is always 0, 8 or
        // 16.
        int fewerThan24bits = dataBitLength % 24;
        int dataLength = dataBitLength / 24;
        int bufferLength = (fewerThan24bits != 0 ? dataLength + 1 : dataLength) * 4;
        char[] buffer = new char[bufferLength];
        byte k, l, b1, b2, b3;
        int encodeIndex = 0;
        int dataIndex = 0;
        // 按3字节分割数组
        for (int i = 0; i < dataLength; i++) {
            b1 = data[dataIndex++];
            b2 = data[dataIndex++];
            b3 = data[dataIndex++];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);
            // Java bytes are signed and >> copies the sign bit, so for a negative byte the XOR
            // clears the copied high bits. For example, b1 = 0xFF gives -1 >> 2 = -1, and XOR with
            // 0xFFFFFFC0 leaves 63. The same trick with 0xf0 and 0xfc keeps val2 in 0–15 and val3
            // in 0–3.
            byte val1 = (((b1 & (byte) 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ (byte) 0xc0));
            byte val2 = (((b2 & (byte) 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ (byte) 0xf0));
            byte val3 = (((b3 & (byte) 0x80) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ (byte) 0xfc));
            buffer[encodeIndex++] = encodeTable[val1];
            // The second character puts the low 2 bits of b1 (k) above the high 4 bits of b2. The
            // third puts the low 4 bits of b2 (l) above the top 2 bits of b3. The fourth is the
            // low 6 bits of b3.
            buffer[encodeIndex++] = encodeTable[val2 | (k << 4)];
            buffer[encodeIndex++] = encodeTable[(l << 2) | val3];
            buffer[encodeIndex++] = encodeTable[b3 & (byte) 0x3f];
        }
        // 处理剩余的非3倍数的字节
        switch (fewerThan24bits) {
            case 8:
                b1 = data[dataIndex];
                k = (byte) (b1 & 0x03);
                byte val1 = ((b1 & (byte) 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ (byte) 0xc0);
                buffer[encodeIndex++] = encodeTable[val1];
                // One leftover byte gives 12 bits: its top 6 bits, then its low 2 bits padded with
                // zeros, followed by two '='.
                buffer[encodeIndex++] = encodeTable[k << 4];
                buffer[encodeIndex++] = '=';
                buffer[encodeIndex++] = '=';
                break;
            case 16:
                b1 = data[dataIndex];
                b2 = data[dataIndex + 1];
                l = (byte) (b2 & 0x0f);
                k = (byte) (b1 & 0x03);
                val1 = (((b1 & (byte) 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ (byte) 0xc0));
                byte val2 = (((b2 & (byte) 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ (byte) 0xf0));
                buffer[encodeIndex++] = encodeTable[val1];
                buffer[encodeIndex++] = encodeTable[val2 | (k << 4)];
                // Two leftover bytes give 18 bits, ending in the low 4 bits of b2 shifted up with
                // two zero bits, then one '='.
                buffer[encodeIndex++] = encodeTable[l << 2];
                buffer[encodeIndex++] = '=';
                break;
        }
        return new String(buffer);
    }

    /**
     * 判断指定字符是否为填充字符
     *
     * @param ch 需要判断的字符
     * @return 如果是填充字符(=)，则返回true
     */
    private static boolean isPadding(final char ch) {
        return ch == '=';
    }

    /**
     * 判断指定字符是否为有效待解码字符
     *
     * @param ch 需要判断的字符
     * @return 如果是有效待解码字符，则返回true
     */
    private static boolean isValidChar(final char ch) {
        return (ch < 128 && decodeTable[ch] != -1);
    }

    /**
     * Base64解码(标准支持)
     *
     * @param data Base64编码后的字符串
     * @return 返回解码后的字节数组
     */
    public static byte[] decodeStandard(final String data) {
        if (data == null) return null;
        char[] character = data.toCharArray();
        int length = stripWhitespace(character);
        // Only whitespace-free lengths that are multiples of 4 are accepted. An empty or
        // all-whitespace string decodes to an empty array.
        if (length % 4 != 0) return null;
        int dataLength = (length / 4);
        if (dataLength == 0) return new byte[0];
        int dataLengthInc = dataLength - 1;
        // Sized for full groups. When the last group is padded, the result is copied into a
        // shorter array below.
        byte[] buffer = new byte[dataLength * 3];
        char ch0;
        char ch1;
        char ch2;
        char ch3;
        byte b0;
        byte b1;
        byte b2;
        byte b3;
        int charIndex = 0;
        int byteIndex = 0;
        // 每4个字符一组，解码为3个字节
        for (int i = 0; i < dataLengthInc; i++) {
            ch0 = character[charIndex++];
            ch1 = character[charIndex++];
            ch2 = character[charIndex++];
            ch3 = character[charIndex++];
            if (!isValidChar(ch0) || !isValidChar(ch1) || !isValidChar(ch2) || !isValidChar(ch3)) return null;
            b0 = decodeTable[ch0];
            b1 = decodeTable[ch1];
            b2 = decodeTable[ch2];
            b3 = decodeTable[ch3];
            // Each character value is 0–63, so the three bytes rebuild the bits as 6+2, 4+4 and
            // 2+6. For example, "TWFu" gives 19, 22, 5, 46, which become bytes 77, 97, 110.
            buffer[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            buffer[byteIndex++] = (byte) (((b1 & 0x0f) << 4) | ((b2 >> 2) & 0x0f));
            buffer[byteIndex++] = (byte) (b2 << 6 | b3);
        }
        ch0 = character[charIndex++];
        ch1 = character[charIndex++];
        ch2 = character[charIndex++];
        ch3 = character[charIndex++];
        // The first two characters of the last group must always be real alphabet characters.
        if (!isValidChar(ch0) || !isValidChar(ch1)) return null;
        b0 = decodeTable[ch0];
        b1 = decodeTable[ch1];
        // 如果ch2、ch3没有填充字符(=)，则继续
        if (!isPadding(ch2) && !isPadding(ch3)) {
            if (!isValidChar(ch2) || !isValidChar(ch3)) return null;
            b2 = decodeTable[ch2];
            b3 = decodeTable[ch3];
            buffer[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            buffer[byteIndex++] = (byte) (((b1 & 0x0f) << 4) | ((b2 >> 2) & 0x0f));
            buffer[byteIndex++] = (byte) (b2 << 6 | b3);
        }
        // 如果ch2、ch3都是填充字符(=)，则继续
        else if (isPadding(ch2) && isPadding(ch3)) {
            // With "==" only one byte is encoded, so the low 4 bits of the second character must
            // be zero; any set bits there cause the input to be rejected.
            if ((b1 & 0x0f) != 0) return null;
            // The result holds all earlier full groups plus one byte, and byteIndex already points
            // just past those groups.
            byte[] tmp = new byte[dataLengthInc * 3 + 1];
            System.arraycopy(buffer, 0, tmp, 0, dataLengthInc * 3);
            tmp[byteIndex] = (byte) ((b0 << 2) | (b1 >> 4));
            buffer = tmp;
        }
        // 如果仅ch3字符号是填充字符，则继续
        else if (!isPadding(ch2) && isPadding(ch3)) {
            b2 = decodeTable[ch2];
            // With a single '=' two bytes are encoded, so the low 2 bits of the third character
            // must be zero.
            if ((b2 & 0x03) != 0) return null;
            byte[] tmp = new byte[dataLengthInc * 3 + 2];
            System.arraycopy(buffer, 0, tmp, 0, dataLengthInc * 3);
            tmp[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            tmp[byteIndex] = (byte) (((b1 & 0x0f) << 4) | ((b2 >> 2) & 0x0f));
            buffer = tmp;
        }
        // 仅第三个字符是填充字符，则返回null
        else {
            // Reached when ch2 is '=' but ch3 is not, an order the encoder here never produces.
            return null;
        }
        return buffer;
    }
}
