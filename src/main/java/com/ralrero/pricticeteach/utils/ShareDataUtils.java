/*
 * Stores and reads single typed values in private SharedPreferences, where flag names the
 * preferences file and tag the key within it. Each setter opens an editor and commits one value;
 * each getter returns 0, false or an empty string when the key is absent.
 */
package com.ralrero.pricticeteach.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDataUtils {
	
	public static SharedPreferences getSP(Context context,String flag){
		// MODE_PRIVATE keeps the file to this app; reads must pass the same flag that was used for
		// the write.
		return context.getSharedPreferences(flag, Context.MODE_PRIVATE);
	}
	
	public static void setSharedIntData(Context context,String flag,String tag,int num){
        
        // commit writes synchronously before returning, and its success result is ignored.
        getSP(context,flag).edit().putInt(tag, num).commit();
    }
    
    public static int getSharedIntData(Context context,String flag, String tag) {

        return getSP(context,flag).getInt(tag, 0);
    }
    
    public static void setSharedlongData(Context context,String flag,String tag, long l) {

        getSP(context,flag).edit().putLong(tag, l).commit();
    }

    public static long getSharedlongData(Context context,String flag,String tag) {

        return getSP(context,flag).getLong(tag, 0);
    }
    
    public static void setSharedFloatData(Context context,String flag,String tag,float num){
        
        getSP(context,flag).edit().putFloat(tag, num).commit();
    }
    
    /**
     * The primitive float result is boxed, so the returned Float is never null; the same holds for
     * the Boolean getter.
     */
    public static Float getSharedFloatData(Context context,String flag,String tag){
        
        return getSP(context,flag).getFloat(tag, 0);
    }
    
    public static void setSharedBooleanData(Context context,String flag,String tag, boolean isPlaying) {

        getSP(context,flag).edit().putBoolean(tag, isPlaying).commit();
    }

    public static Boolean getSharedBooleanData(Context context,String flag,String tag) {

        return getSP(context,flag).getBoolean(tag, false);
    }

    public static void setSharedStringData(Context context,String flag,String tag, String value) {

    	getSP(context,flag).edit().putString(tag, value).commit();
    }

    public static String getSharedStringData(Context context,String flag, String tag) {

        return getSP(context,flag).getString(tag, "");
    }

}
