// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

/**
 * A cell's look: alignments (0 left/top, 1 center, 2 right/bottom), wrap, font, colors (#RRGGBB)
 * and border.
 */
public class ExcelDisplay {

	private int hAlign;

	private int vAlign;

	private boolean wrapText;

	private ExcelFont font;

	private String foreColor;

	private String backColor;

	private ExcelBorder border;

	public ExcelDisplay(int hAlign, int vAlign, boolean wrapText, ExcelFont font, String foreColor, String backColor,
			ExcelBorder border) {
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.wrapText = wrapText;
		this.font = font;
		this.foreColor = foreColor;
		this.backColor = backColor;
		this.border = border;
	}

	public String createStyleKey() {
		return hAlign + "|" + vAlign + "|" + wrapText + "|" + (font == null ? "" : font.getName() + font.getSize() + font.isBold() + font.isItalic())
				+ "|" + foreColor + "|" + backColor + "|" + (border == null ? "" : border.getLeftStyle() + "," + border.getTopStyle()
						+ "," + border.getRightStyle() + "," + border.getBottomStyle());
	}

	public int getHAlign() {
		return hAlign;
	}

	public int getVAlign() {
		return vAlign;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public ExcelFont getFont() {
		return font;
	}

	public String getForeColor() {
		return foreColor;
	}

	public String getBackColor() {
		return backColor;
	}

	public ExcelBorder getBorder() {
		return border;
	}
}
