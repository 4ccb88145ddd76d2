package com.vellelia.scm.yigo.boot.meta;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 多应用资源管理器列出一层：文件与子目录都按自己的名字列出
 */
class LocalMultiSolutionMetaResolverTest {

	/**
	 * Only the fourth argument collects names here. The other lists are passed empty.
	 */
	static List<String> list(LocalMultiSolutionMetaResolver resolver, String resource) throws Exception {
		List<String> names = new ArrayList<>();
		resolver.listResource(resource, null, new ArrayList<>(), names, new ArrayList<>());
		return names;
	}

	@Test
	void subdirectoriesAreListedByTheirOwnName(@TempDir File base) throws Exception {
		new File(base, "app/form/formA").mkdirs();
		new File(base, "app/form/B.xml").createNewFile();
		LocalMultiSolutionMetaResolver resolver = new LocalMultiSolutionMetaResolver("file:" + base.getPath(), "app");
		// A subdirectory appears under its own name, and a listing never contains an empty string.
		assertThat(list(resolver, "form")).contains("formA", "B.xml").doesNotContain("");
		// An empty resource lists the top level under app.
		assertThat(list(resolver, "")).contains("form");
	}
}
