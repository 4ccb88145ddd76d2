// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

/**
 * Border styles (0 none, 1 thin, ...) and colors (#RRGGBB) per side.
 */
public class ExcelBorder {

	private final int style;

	private final String color;

	public ExcelBorder(int style, String color) {
		this.style = style;
		this.color = color;
	}

	public int getLeftStyle() {
		return style;
	}

	public int getTopStyle() {
		return style;
	}

	public int getRightStyle() {
		return style;
	}

	public int getBottomStyle() {
		return style;
	}

	public String getLeftColor() {
		return color;
	}

	public String getTopColor() {
		return color;
	}

	public String getRightColor() {
		return color;
	}

	public String getBottomColor() {
		return color;
	}
}
