/*
 * Deployment environment that serviceInfo reports as env; DEV by default.
 */
package com.vellelia.scm.yigo.frontend.constants;

public enum EnvType {
	DEV, TEST, UAT, PRE, PROD;
}
