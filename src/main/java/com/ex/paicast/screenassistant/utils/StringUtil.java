/*
 * Small string helpers: an empty check, parsing of a URL query string into a map, and zero padding
 * of a number to two digits.
 */
package com.ex.paicast.screenassistant.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtil {

	public static final String URL_PREFIX = "http://";
	public static final String URL_PREFIXs = "https://";
	public static final String HTTP = "http";

	public static boolean isEmpty(String s) {
		if(s == null)
			return true;
		else
			return s.length() <= 0 ? true : false;
	}

	public static Map<String, String> getQueryParams(String params) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			String[] pairs = params.split("&");
			for (String pair : pairs) {
				// The limit of 2 keeps any later '=' inside the value. Keys are URL-decoded but
				// values are not, so "a%20b=x%3D1" gives key "a b" with value "x%3D1", and a
				// repeated key keeps its last value.
				String[] fields = pair.split("=", 2);
				String key = URLDecoder.decode(fields[0], "UTF-8");
				String value = (fields.length > 1) ? fields[1] : "";
				map.put(key, value);
			}
			return map;
		} catch (UnsupportedEncodingException ex) {
			throw new AssertionError(ex);
		}
	}

	public static String formatLength(int length)
    {
        if (length < 10)
            return "0" + length;
        return "" + length;
    }
}
