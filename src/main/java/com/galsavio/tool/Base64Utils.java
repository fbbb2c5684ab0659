/*
 * Decodes Base64 text into a UTF-8 string.
 */
package com.galsavio.tool;

import android.util.Base64;

/**
 * Base64加解密工具，目前仅支持解密。
 */
public class Base64Utils {

    /**
     * 解码
     *
     * @param res 待解码的内容
     * @return 解码完成的内容
     */
    public static String Decode(String res) {
        String decodetext = null;
        try {
            byte[] text = Base64.decode(res, Base64.DEFAULT);
            decodetext = new String(text, "UTF-8");// 转换成UTF-8的字符串
        } catch (Exception e) {
            // Any failure, such as malformed Base64 input, is printed here and leaves the result
            // null.
            e.printStackTrace();
        }
        return decodetext;
    }
}
