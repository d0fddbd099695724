/*
 * Reads the install channel from the UMENG_CHANNEL meta-data entry of the app's manifest, falling
 * back to "000000" when it can't be found.
 */
package com.garrino.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
	public static  String  getChannel(Context context){
		
		String channel = readMetaData(context, "UMENG_CHANNEL");
		if(channel == null){
		    channel="000000";
		}	
			
		return channel;
	     
	}
	private static String readMetaData(Context context, String metaDataName) {
        String value = "000000";
        try {
            ApplicationInfo appliInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException lands in the catch and yields the default.
            Object temp = appliInfo.metaData.get(metaDataName);
            if (temp != null) {
                value = temp.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            value = "000000";
        }
        return value;
    }

}
