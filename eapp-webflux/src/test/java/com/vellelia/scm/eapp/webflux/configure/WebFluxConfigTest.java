/*
 * Checks the JSON codecs in two ways. One inspects the codec list that WebFluxConfig builds on a
 * bare ServerCodecConfigurer. The other posts JSON to a small echo controller in a context started
 * from WebFluxAutoConfiguration and compares the raw reply.
 */
package com.vellelia.scm.eapp.webflux.configure;

import static org.assertj.core.api.Assertions.assertThat;

import com.vellelia.scm.eapp.webflux.codec.FastJsonDecoder;
import com.vellelia.scm.eapp.webflux.codec.FastJsonEncoder;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.http.codec.DecoderHttpMessageReader;
import org.springframework.http.codec.EncoderHttpMessageWriter;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * WebFlux 的 JSON 读写由 FastJson 编解码器承担
 */
class WebFluxConfigTest {

	@Test
	void fastJsonCodecsComeBeforeJackson() {
		// A fresh configurer already holds the default codecs, so the test sees where
		// WebFluxConfig's codecs fall among them.
		ServerCodecConfigurer configurer = ServerCodecConfigurer.create();
		new WebFluxConfig().configureHttpMessageCodecs(configurer);
		// The first writer and reader accepting a Map as application/json are the ones picked for
		// such bodies. The casts and type checks prove FastJson is consulted before Jackson.
		Object writer = configurer.getWriters().stream()
				.filter(w -> w.canWrite(org.springframework.core.ResolvableType.forClass(Map.class), MediaType.APPLICATION_JSON))
				.findFirst().get();
		Object reader = configurer.getReaders().stream()
				.filter(r -> r.canRead(org.springframework.core.ResolvableType.forClass(Map.class), MediaType.APPLICATION_JSON))
				.findFirst().get();
		assertThat(((EncoderHttpMessageWriter<?>) writer).getEncoder()).isInstanceOf(FastJsonEncoder.class);
		assertThat(((DecoderHttpMessageReader<?>) reader).getDecoder()).isInstanceOf(FastJsonDecoder.class);
	}

	@Test
	void jsonIsReadAndWrittenByFastJson() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				WebFluxAutoConfiguration.class, EchoController.class)) {
			// The posted body has two keys, one of them null. The expected size 2 shows the
			// decoder kept the null entry, while the reply leaves it out.
			WebTestClient client = WebTestClient.bindToApplicationContext(context).build();
			// fastjson 不输出值为 null 的键，Jackson 会输出
			client.post().uri("/echo").contentType(MediaType.APPLICATION_JSON).bodyValue("{\"name\":\"a\",\"none\":null}")
					.exchange().expectStatus().isOk()
					.expectBody(String.class).isEqualTo("{\"name\":\"a\",\"size\":2}");
		}
	}

	@RestController
	static class EchoController {

		@PostMapping("/echo")
		public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
			// Copies the body and adds its entry count, so the reply shows both what was decoded
			// and how it is written back.
			Map<String, Object> result = new HashMap<>(body);
			result.put("size", body.size());
			return result;
		}
	}
}
