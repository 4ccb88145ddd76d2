// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.cmd.normal;

public class ExportComponentInfo {

	private final int controlType;

	private final Object properties;

	public ExportComponentInfo(int controlType, Object properties) {
		this.controlType = controlType;
		this.properties = properties;
	}

	public int getControlType() {
		return controlType;
	}

	public Object getProperties() {
		return properties;
	}
}
