// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.solution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaLangConfig implements Iterable<MetaLang> {

	private final List<MetaLang> langs = new ArrayList<>();

	public void add(MetaLang lang) {
		langs.add(lang);
	}

	@Override
	public Iterator<MetaLang> iterator() {
		return langs.iterator();
	}
}
