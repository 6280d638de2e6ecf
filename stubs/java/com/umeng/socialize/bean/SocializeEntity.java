/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * the app's social entity, initialized by UMSocialService.initEntity.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public boolean mInitialized;
}
