// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

/**
 * How the entries (menu) are shown.
 */
public class MetaEntrySetting {

	private int style;

	public int getStyle() {
		return style;
	}
}
