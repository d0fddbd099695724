/*
 * Describes one Wi-Fi network, filled from an Android ScanResult or built empty and filled by
 * hand. Security is classified into the four SECURITY_ codes, either from the capabilities text of
 * a scan result or stored access point, or from the key-management bits of a saved
 * WifiConfiguration. For PSK networks, getPskType then splits out WPA, WPA2 or both. The class is
 * Serializable, but the raw scan result is transient and is lost on serialization.
 */
package com.garrino.module.common.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.garrino.app.util.Logger;

import java.io.Serializable;

public class AccessPoint implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "AccessPoint";

	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	enum PskType {
		UNKNOWN, WPA, WPA2, WPA_WPA2
	}

	public int networkId;
	public String SSID;
	public String BSSID;
	public String capabilities;
	public String level;
	public String frequency;
	public String timestamp;
	public int password;
	/**
	 * transient, so this field is null after the object is deserialized.
	 */
	public transient ScanResult mScanResult;
	public int security;
	public boolean wpsAvailable;
	public int wifiType;

	public PskType pskType = PskType.UNKNOWN;

	public int mRssi;

	public AccessPoint() {

	}
	/**
	 * Create an access point from a scan result.
	 */
	public AccessPoint(ScanResult result) {
		// loadResult sets only the fields it names; level, frequency, timestamp, password and
		// wifiType keep their defaults.
		loadResult(result);
	}
	
	private void loadResult(ScanResult result) {
		SSID = result.SSID;
		BSSID = result.BSSID;
		capabilities = result.capabilities;
		security = getSecurity(result);
		// WPS counts only for non-EAP networks whose capabilities text contains "WPS".
		wpsAvailable = security != SECURITY_EAP && result.capabilities.contains("WPS");
		if (security == SECURITY_PSK)
			pskType = getPskType(result);
		else
			pskType = PskType.UNKNOWN;

		// -1 until a configured network id is assigned elsewhere.
		networkId = -1;
		// The signal strength goes into the int mRssi; the String field level is not filled here.
		mRssi = result.level;
		mScanResult = result;
	}

	public static int getSecurity(WifiConfiguration config) {
		// Checked in order: WPA_PSK first, then WPA_EAP or IEEE8021X, and finally whether a first
		// WEP key is set.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	public static int getSecurity(ScanResult result) {
		// WEP is tested before PSK, then EAP. For example, "[WPA2-PSK-CCMP][ESS]" has no "WEP" but
		// has "PSK", so it is SECURITY_PSK.
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	/**
	 * 获取无线网络安全性
	 */
	public static int getSecurity(AccessPoint app) {
		// Same order as the ScanResult version, but applied to the stored capabilities, which must
		// be non-null. The no-argument constructor leaves capabilities null.
		if (app.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (app.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (app.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	public static PskType getPskType(ScanResult result) {
		boolean wpa = result.capabilities.contains("WPA-PSK");
		boolean wpa2 = result.capabilities.contains("WPA2-PSK");
		// "WPA2-PSK" does not contain "WPA-PSK", so the two flags are independent.
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" sets both and gives WPA_WPA2.
		if (wpa2 && wpa) {
			return PskType.WPA_WPA2;
		} else if (wpa2) {
			return PskType.WPA2;
		} else if (wpa) {
			return PskType.WPA;
		} else {
			// Reached for a PSK network whose text names neither variant; it is logged and left
			// UNKNOWN.
			Logger.logWarnTagged(TAG, "Received abnormal flag string >> " + result.capabilities);
			return PskType.UNKNOWN;
		}
	}
}
