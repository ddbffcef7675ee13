/*
 * Receives network name, log type and session id per built record.
 */
package com.prilatec.sdk.userinfo;

public interface LogListener {
	void onRead(String adName, String logName, String ssid);
}
