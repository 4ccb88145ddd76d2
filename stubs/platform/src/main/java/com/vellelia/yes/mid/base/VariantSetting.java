// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

public class VariantSetting {

	private static final VariantSetting INSTANCE = new VariantSetting();

	private int sourceType;

	private String keyGeneratorClass;

	private String variantIOFactoryClass;

	public static VariantSetting getInstance() {
		return INSTANCE;
	}

	/**
	 * "File" is 1, "DB" is 2, anything else 0.
	 */
	public int parse(String s) {
		if ("File".equalsIgnoreCase(s)) {
			return 1;
		}
		return "DB".equalsIgnoreCase(s) ? 2 : 0;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setKeyGeneratorClass(String keyGeneratorClass) {
		this.keyGeneratorClass = keyGeneratorClass;
	}

	public void setVariantIOFactoryClass(String variantIOFactoryClass) {
		this.variantIOFactoryClass = variantIOFactoryClass;
	}
}
