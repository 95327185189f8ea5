package com.ex.paicast.screenassistant.model;

/**
 * The box's answer to every CGI call: message 1 means success, data is text (sometimes JSON).
 */
public class BaseResponseEntity {
    /**
     * Compared with 1 for success. Data stays text, and callers parse any JSON themselves.
     */
    private int message;
    private String data;

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
