/*
 * Builds a device UUID and a JSON summary of platform, SDK level, app version and install channel,
 * all through the APP singleton's context.
 */
package com.garrino.app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrino.app.application.APP;

import java.util.HashMap;
import java.util.UUID;

public class DeviceUtil {

	/**
	 * 根据设备号、SIM卡序列号和ANDROID_ID生成uuid
	 * 
	 * */
	public static String getDeviceUuid() {
		TelephonyManager tm = (TelephonyManager) APP.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null result into the text "null", so hashCode below never sees
		// null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(APP.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the ANDROID_ID hash; the low 64 bits put the device-ID hash
		// in the upper half and OR in the SIM serial hash, so the same three inputs always give
		// the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uuid = deviceUuid.toString();

		return uuid;
	}
	/**
	 * 获取设备信息
	 * os (1表示android)
	 * sdk
	 * ver (软件版本号)
	 * ch (软件的安装渠道)
	 * **/
	public static String getDeviceInfoJson(){
		// HashMap keeps no key order, so the JSON keys may come out in any order.
		HashMap<String, Object> deviceInfoMap = new HashMap<>();
		
		deviceInfoMap.put("os", 1);
		deviceInfoMap.put("sdk", Build.VERSION.SDK_INT);
		deviceInfoMap.put("ver", VersionUtil.getVersion(APP.getInstance()));
		deviceInfoMap.put("ch", ChannelUtil.getChannel(APP.getInstance()));
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		String deviceString = gson.toJson(deviceInfoMap);
		
        return deviceString;
	}

}
