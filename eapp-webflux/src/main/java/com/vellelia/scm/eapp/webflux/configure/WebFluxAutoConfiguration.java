/*
 * Empty configuration that only imports WebFluxConfig, so loading it applies that WebFlux codec
 * setup.
 */
package com.vellelia.scm.eapp.webflux.configure;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration(proxyBeanMethods = false)
@Import({WebFluxConfig.class})
public class WebFluxAutoConfiguration {
}
