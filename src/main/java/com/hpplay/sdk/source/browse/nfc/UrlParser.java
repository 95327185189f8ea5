package com.hpplay.sdk.source.browse.nfc;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    public static class ParsedUrl {
        public String baseUrl;                   //链接的基本地址，即问号之前
        public Map<String, String> params;       //问号后面的参数
    }

    /**
     * 解析链接
     *
     * @param url 要解析的链接
     * @return 解析后的链接，如果链接格式为空，则baseurl和params都为null，
     *         如果只有基本url，则params为null
     */
    public static  ParsedUrl parseUrl(String url) {
    	ParsedUrl parsedUrl = new ParsedUrl();
        //url为空指针，直接返回
        if(url == null) {
            return parsedUrl;
        }
        //去除链接前后的空格
        String trimUrl = url.trim();
        //去除空格之后如果什么都没有，返回，此时baseUrl为null
        if(trimUrl.equals("")) {
            return parsedUrl;
        }
        //先分离正文和参数
        String[] results = trimUrl.split("\\?");
        //设置url
        parsedUrl.baseUrl = results[0];
        //如果没有参数，则直接返回，此时params为null
        if(results.length == 1) {
            return parsedUrl;
        }
        //有了参数，分离各个参数
        String[] paramArr = results[1].split("&");
        //设置参数
        parsedUrl.params = new HashMap<String, String>();
        for (String aParamArr : paramArr) {
            // A parameter without '=' gets an empty value. In "a=b=c" the value is "b=c".
            String[] aParam = aParamArr.split("=", 2);
            // For a repeated key, the last value wins.
            parsedUrl.params.put(aParam[0], aParam.length > 1 ? aParam[1] : "");
        }
        return parsedUrl;
    }

    /**
     * 如果链接里没有http://或https://前缀，则加上http://
     * 输入为null的时候，不做处理
     * 输入为空字符时，返回http://字符
     */
    public static  String withHttpPrefix(String url) {
        if(null != url && !url.startsWith("http://") && !url.startsWith("https://")) {
            return "http://" + url;
        }
        return url;
    }
}
