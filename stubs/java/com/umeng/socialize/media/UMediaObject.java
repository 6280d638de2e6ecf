/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * what can be shared.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
