// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.solution;

import com.vellelia.yigo.meta.strings.MetaStringTable;
public class MetaSolution {

	private final String key;

	private final String caption;

	private final String dataPath;

	public MetaSolution(String key, String caption, String dataPath) {
		this.key = key;
		this.caption = caption;
		this.dataPath = dataPath;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Where the solution keeps its data files (attachments, logs); relative to the working
	 * directory unless absolute; blank when not set.
	 */
	public String getDataPath() {
		return dataPath;
	}

	private final MetaLangConfig langConfig = new MetaLangConfig();

	private final MetaStringTable strings = new MetaStringTable();

	public MetaLangConfig getLangConfig() {
		return langConfig;
	}

	public MetaStringTable getStrings() {
		return strings;
	}

	/**
	 * A solution declares no apps here: its entries are one tree.
	 */
	public MetaApps getApps() {
		return null;
	}


}
