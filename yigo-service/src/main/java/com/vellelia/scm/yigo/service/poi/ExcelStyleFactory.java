/*
 * Turns the display settings of template cells into Apache POI cell styles for one workbook,
 * creating each distinct style only once. getCellStyle builds a key from a cell's display and
 * returns the style cached under it in styleMap. Otherwise it creates a new style and fills in
 * alignment, wrapping, font, colours and borders through the private translation helpers. Cells
 * without a display all share the one default style made in the constructor, which is vertically
 * centred and uses the fixed default font. Styles belong to the workbook passed in, so a factory
 * should only serve cells of that workbook.
 */
package com.vellelia.scm.yigo.service.poi;

import com.vellelia.yes.excel.template.ExcelBorder;
import com.vellelia.yes.excel.template.ExcelCell;
import com.vellelia.yes.excel.template.ExcelDisplay;
import com.vellelia.yes.excel.template.ExcelFont;

import java.util.HashMap;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelStyleFactory
{
	private Workbook workbook = null;

	/**
	 * Caches styles by display key so that cells with equal settings share one CellStyle. Reusing
	 * styles this way keeps large exports within the workbook's limited number of styles.
	 */
	private HashMap<String, CellStyle> styleMap = new HashMap<String, CellStyle>();
	
	private CellStyle defaultStyle = null;

	public ExcelStyleFactory(Workbook workbook)
	{
		this.workbook = workbook;
		defaultStyle = workbook.createCellStyle();
		defaultStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		defaultStyle.setFont(createDefaultFont(workbook));
	}

	public CellStyle getCellStyle(ExcelCell excelCell)
	{
		CellStyle cellStyle = null;

		ExcelDisplay display = excelCell.getDisplay();
		
		if (display == null)
		{
			return defaultStyle;
		}
		
		// Displays with the same key get the same style object, so any change made to a returned
		// style affects every cell that uses it.
		String key = display.createStyleKey();

		if (styleMap.containsKey(key))
		{
			cellStyle = styleMap.get(key);
		}

		if (cellStyle == null)
		{

			cellStyle = workbook.createCellStyle();

			styleMap.put(key, cellStyle);

			cellStyle.setAlignment(tranExcelHAlignment(display.getHAlign()));

			cellStyle.setVerticalAlignment(tranExcelVAlignment(display
					.getVAlign()));

			cellStyle.setWrapText(display.isWrapText());

			// A display font replaces the default font entirely, and the fore colour is then
			// applied to whichever font was chosen. Each new style gets its own new font object.
			Font font = createDefaultFont(workbook);
			if (display.getFont() != null)
			{
				font = getExcelFont(display.getFont());
			}

			String foreColor = display.getForeColor();
			if (!foreColor.isEmpty())
			{
				// Colour names map to POI IndexedColors constants by upper-casing, so "red"
				// becomes RED. A name with no such constant makes valueOf throw
				// IllegalArgumentException.
				font.setColor(IndexedColors.valueOf(foreColor.toUpperCase()).index);
			}

			cellStyle.setFont(font);

			String backColor = display.getBackColor();
			if (!backColor.isEmpty())
			{

				cellStyle.setFillForegroundColor(IndexedColors.valueOf(backColor.toUpperCase()).index);
				// The solid fill pattern is needed for the fill foreground colour to show as the
				// cell background.
				cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

			}

			// Each side gets its own style and, when given, its own colour. An empty colour keeps
			// POI's default colour for that side.
			if (display.getBorder() != null)
			{
				ExcelBorder excelBorder = display.getBorder();

				cellStyle.setBorderLeft(tranExcelBorder(excelBorder.getLeftStyle()));
				cellStyle.setBorderTop(tranExcelBorder(excelBorder.getTopStyle()));
				cellStyle.setBorderRight(tranExcelBorder(excelBorder.getRightStyle()));
				cellStyle.setBorderBottom(tranExcelBorder(excelBorder.getBottomStyle()));

				String sColor = excelBorder.getLeftColor();
				if (!sColor.isEmpty())
				{
					cellStyle.setLeftBorderColor(IndexedColors.valueOf(sColor.toUpperCase()).index);
				}

				sColor = excelBorder.getTopColor();
				if (!sColor.isEmpty())
				{
					cellStyle.setTopBorderColor(IndexedColors.valueOf(sColor.toUpperCase()).index);
				}

				sColor = excelBorder.getRightColor();
				if (!sColor.isEmpty())
					cellStyle.setRightBorderColor(IndexedColors.valueOf(sColor.toUpperCase()).index);
				sColor = excelBorder.getBottomColor();
				if (!sColor.isEmpty())
				{
					cellStyle.setBottomBorderColor(IndexedColors.valueOf(sColor.toUpperCase()).index);
				}
			}

		}

		return cellStyle;
	}

	private HorizontalAlignment tranExcelHAlignment(int hAlignment)
	{
		// Codes 0, 1 and 2 map to left, centre and right, and any other value falls back to
		// centre.
		HorizontalAlignment excelHAlignment = HorizontalAlignment.CENTER;

		switch (hAlignment)
		{
		case 0:
			excelHAlignment = HorizontalAlignment.LEFT;
			break;
		case 1:
			excelHAlignment = HorizontalAlignment.CENTER;
			break;
		case 2:
			excelHAlignment = HorizontalAlignment.RIGHT;
			break;
		}

		return excelHAlignment;
	}

	private VerticalAlignment tranExcelVAlignment(int vAlignment)
	{
		// Codes 0, 1 and 2 map to top, centre and bottom, and any other value falls back to
		// centre.
		VerticalAlignment excelVAlignment = VerticalAlignment.CENTER;

		switch (vAlignment)
		{
		case 0:
			excelVAlignment = VerticalAlignment.TOP;
			break;
		case 1:
			excelVAlignment = VerticalAlignment.CENTER;
			break;
		case 2:
			excelVAlignment = VerticalAlignment.BOTTOM;
			break;
		}

		return excelVAlignment;
	}

	private BorderStyle tranExcelBorder(int boder)
	{
		// Codes 0 to 6 map in order to NONE, DOUBLE, THIN, MEDIUM, DASHED, HAIR and THICK. Any
		// other code gives no border.
		BorderStyle boderType = BorderStyle.NONE;

		switch (boder)
		{
		case 0:
			boderType = BorderStyle.NONE;
			break;
		case 1:
			boderType = BorderStyle.DOUBLE;
			break;
		case 2:
			boderType = BorderStyle.THIN;
			break;
		case 3:
			boderType = BorderStyle.MEDIUM;
			break;
		case 4:
			boderType = BorderStyle.DASHED;
			break;
		case 5:
			boderType = BorderStyle.HAIR;
			break;
		case 6:
			boderType = BorderStyle.THICK;
			break;
		}

		return boderType;
	}

	private Font getExcelFont(ExcelFont excelFont)
	{
		// Creates a fresh workbook font from the template font, with its size taken in points.
		Font cellFont = workbook.createFont();

		cellFont.setBold(excelFont.isBold());

		cellFont.setItalic(excelFont.isItalic());

		cellFont.setFontName(excelFont.getName());

		cellFont.setFontHeightInPoints(excelFont.getSize());

		return cellFont;
	}
	
	private Font createDefaultFont(Workbook workbook)
	{
		// Each call creates a new font that is neither bold nor italic, set in 12 point with a
		// fixed font name.
		Font font = workbook.createFont();
		font.setBold(false);
		font.setItalic(false);
		font.setFontName("宋体");
		font.setFontHeightInPoints((short) 12);
		return font;
	}

	public CellStyle getDefaultStyle()
	{
		return defaultStyle;
	}
}
