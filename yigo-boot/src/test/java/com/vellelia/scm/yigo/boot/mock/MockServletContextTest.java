package com.vellelia.scm.yigo.boot.mock;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 模拟的Servlet上下文：根路径是临时目录下的 web 目录
 */
class MockServletContextTest {

	@Test
	void theRootPathIsAnsweredOnEveryCall(@TempDir File tmp) throws Exception {
		MockServletContext context = new MockServletContext(tmp.getPath());
		String root = context.getRealPath("/");
		assertThat(root).isEqualTo(new File(tmp, "web").getCanonicalPath());
		// A second call must return the same path as the first.
		assertThat(context.getRealPath("/")).isEqualTo(root);
	}
}
