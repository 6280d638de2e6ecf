/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * its log switch.
 */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = true;
}
