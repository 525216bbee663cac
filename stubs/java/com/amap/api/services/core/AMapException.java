// Stand-in for the AMap services SDK's AMapException: only the success code the app compares with.
package com.amap.api.services.core;

/**
 * It carries no error code or message, unlike the SDK's AMapException, which holds both.
 */
public class AMapException extends Exception {
	public static final int CODE_AMAP_SUCCESS = 1000;
}
