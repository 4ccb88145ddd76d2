/*
 * Looks up a caption by numeric language id and key.
 */
package com.vellelia.scm.yigo.api.auth;

public interface CaptionHandler {
	String getCaption(final long langId, final String key) throws Throwable;
}
