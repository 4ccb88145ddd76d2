// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

public class ExcelFont {

	private final String name;

	private final short size;

	private final boolean bold;

	private final boolean italic;

	public ExcelFont(String name, short size, boolean bold, boolean italic) {
		this.name = name;
		this.size = size;
		this.bold = bold;
		this.italic = italic;
	}

	public String getName() {
		return name;
	}

	public short getSize() {
		return size;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}
}
