/*
 * Formats a millisecond count given as text into HH:MM:SS; for example, "3723000" gives
 * "01:02:03". Hours are not capped at 24, and text that is not an int makes parseInt throw
 * NumberFormatException.
 */
package com.ex.paicast.screenassistant.utils;

public class TimeUtils {
	public static String formatTimes(String num){
	    String format = "";
	    Integer timenum = Integer.parseInt(num);
	    int hh = 0;
	    int mm = 0;
	    int ss = 0;
	    // For negative input every quotient is zero or less, so all fields stay 0; for example,
	    // "-5000" gives "00:00:00".
	    if(timenum / (3600 * 1000) > 0){
	        hh = timenum / (3600 * 1000);
	    }
	    if(hh < 10){
            format += "0" + hh + ":";
        }else{
            format += hh + ":";
        }
	    timenum = timenum % (3600 * 1000);
	    if(timenum / (60 * 1000) > 0){
	        mm = timenum / (60 * 1000);
        }

        if(mm < 10){
            format += "0" + mm + ":";
        }else{
            format += mm + ":";
        }

	    timenum = timenum % (60 * 1000);
	    if(timenum / 1000 > 0){
	        ss = timenum / 1000;
        }

        if(ss < 10){
            format += "0" + ss;
        }else{
            format += ss;
        }
        return format;
    }
}
