/*
 * Enables Spring WebFlux and registers FastJson-based encoder and decoder as custom server codecs,
 * so request and response bodies can be converted through them.
 */
package com.vellelia.scm.eapp.webflux.configure;

import com.vellelia.scm.eapp.webflux.codec.FastJsonDecoder;
import com.vellelia.scm.eapp.webflux.codec.FastJsonEncoder;

import org.springframework.http.codec.CodecConfigurer;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.config.EnableWebFlux;
import org.springframework.web.reactive.config.WebFluxConfigurer;

@EnableWebFlux
public class WebFluxConfig implements WebFluxConfigurer {

    @Override
    public void configureHttpMessageCodecs(ServerCodecConfigurer configurer) {
        final CodecConfigurer.CustomCodecs customCodecs = configurer.customCodecs();
        // The encoder writes outgoing bodies and the decoder reads incoming ones; both go into the
        // same custom-codec list.
        customCodecs.register(new FastJsonEncoder());
        customCodecs.register(new FastJsonDecoder());
    }
}
