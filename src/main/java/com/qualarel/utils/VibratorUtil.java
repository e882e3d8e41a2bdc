/*
 * Wraps the system Vibrator in static helpers that take an Activity and look the service up on
 * each call. They offer a single buzz of a given length, a custom pattern played once or looped,
 * and a fixed default pattern.
 */
package com.qualarel.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {
    /**
     * @Title: Vibrate
     * @Description: 震动milliseconds毫秒
     * @param activity
     * @param milliseconds
     */
    public static void Vibrate(Activity activity, long milliseconds) 
    { 
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE); 
        vib.vibrate(milliseconds); 
    } 

    /**
     * @Title: Vibrate
     * @Description: 按pattern震动
     * @param activity
     * @param pattern    //自定义震动模式：节奏数组，停止 开启 停止 开启 ...
     *@param isRepeat    //是否反复震动
     */ 
     public static void Vibrate(Activity activity, long[] pattern,boolean isRepeat) 
    { 
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE); 
        vib.vibrate(pattern,isRepeat ? 1 : -1);              //反复时从pattern下标1处开始重复
    }

     public static void VibrateDefault(Activity activity){
    	 // Entries alternate off and on in milliseconds: wait 100, buzz 400, wait 100, buzz 400,
    	 // about one second in all.
    	 long [] pattern = {100,400,100,400};
         Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE); 
         vib.vibrate(pattern, -1);                       //不重复
     }
}
