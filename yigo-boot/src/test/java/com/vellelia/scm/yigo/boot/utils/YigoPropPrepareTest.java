package com.vellelia.scm.yigo.boot.utils;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.env.MockEnvironment;
import org.w3c.dom.Element;

/**
 * 平台属性文件的准备：变量替换，按文件类型转义，路径变量规范化
 */
class YigoPropPrepareTest {

	@Test
	void resourcesAreWrittenWithVariablesReplaced() throws Exception {
		// resources[3] does not exist and is skipped. p is a path variable, so its value is
		// normalised, while v is only escaped.
		MockEnvironment env = new MockEnvironment()
				.withProperty("yigo.props-prepare.resources[0]", "classpath:prep/a.properties")
				.withProperty("yigo.props-prepare.resources[1]", "classpath:prep/b.xml")
				.withProperty("yigo.props-prepare.resources[2]", "classpath:prep/c.txt")
				.withProperty("yigo.props-prepare.resources[3]", "classpath:prep/missing.properties")
				.withProperty("yigo.props-prepare.variable.path[0]", "p")
				.withProperty("v", "a=b:c\\d <&> 中")
				.withProperty("p", "/tmp/x/../y\\z");
		GenericApplicationContext context = new GenericApplicationContext();
		context.setEnvironment(env);

		File dir = new File(YigoPropPrepare.prepare(context));
		// missing.properties is absent because resources that do not exist are skipped.
		assertThat(dir.list()).containsExactlyInAnyOrder("a.properties", "b.xml", "c.txt");

		Properties props = new Properties();
		try (InputStream is = new FileInputStream(new File(dir, "a.properties"))) {
			props.load(is);
		}
		assertThat(props.getProperty("Value")).isEqualTo("a=b:c\\d <&> 中");
		// In /tmp/x/../y\z the .. segment is removed and the backslash becomes /, which gives
		// /tmp/y/z.
		assertThat(props.getProperty("Path")).isEqualTo("/tmp/y/z");

		Element xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "b.xml"))
				.getDocumentElement();
		// XML escaping must round-trip <, & and > through a parser.
		assertThat(xml.getAttribute("v")).isEqualTo("a=b:c\\d <&> 中");
		assertThat(xml.getTextContent()).isEqualTo("/tmp/y/z");

		// c.txt is neither .properties nor .xml, so v is inserted raw with no escaping.
		assertThat(new String(Files.readAllBytes(new File(dir, "c.txt").toPath()), StandardCharsets.UTF_8))
				.isEqualTo("a=b:c\\d <&> 中|\n");
	}

	@Test
	void laterResourceWithTheSameNameWins() throws Exception {
		MockEnvironment env = new MockEnvironment()
				.withProperty("yigo.props-prepare.resources[0]", "classpath:prep/a.properties")
				.withProperty("yigo.props-prepare.resources[1]", "classpath:prep/later/a.properties")
				.withProperty("yigo.props-prepare.resources[3]", "classpath:prep/c.txt");
		GenericApplicationContext context = new GenericApplicationContext();
		context.setEnvironment(env);

		File dir = new File(YigoPropPrepare.prepare(context));
		// resources[2] is blank, so the list stops there
		assertThat(dir.list()).containsExactly("a.properties");
		// Both resources are named a.properties, and the one listed later supplies the content.
		assertThat(new String(Files.readAllBytes(new File(dir, "a.properties").toPath()), StandardCharsets.UTF_8))
				.isEqualTo("Value=later\n");
	}
}
