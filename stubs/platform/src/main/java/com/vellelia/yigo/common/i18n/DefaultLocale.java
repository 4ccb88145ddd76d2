// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.i18n;

public class DefaultLocale {

	private static DefaultLocale defaultLocale;

	private final String language;

	private final String country;

	public DefaultLocale(String language, String country) {
		this.language = language;
		this.country = country;
	}

	public static void setDefaultLocale(DefaultLocale locale) {
		defaultLocale = locale;
	}

	@Override
	public String toString() {
		return language + "-" + country;
	}
}
