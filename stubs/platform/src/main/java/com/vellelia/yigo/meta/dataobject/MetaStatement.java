// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

public class MetaStatement {

	private final String content;

	public MetaStatement(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
