/*
 * Tests HostFilter by sending single POST requests through it with a mock chain and checking the
 * resulting status. The server port is fixed at 8080, so the server name plus that port must be on
 * the list, and an Origin header, when present, must match as well.
 */
package com.vellelia.scm.yigo.frontend.filter;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 白名单：服务地址和来源地址都须在名单中，名单为空时不限制
 */
class HostFilterTest {

	static MockHttpServletResponse call(HostFilter filter, String serverName, String origin) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet");
		request.setServerName(serverName);
		request.setServerPort(8080);
		if (origin != null) {
			request.addHeader("Origin", origin);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// The mock chain records a request only when it is invoked, so null here means the filter
		// stopped the request.
		if (chain.getRequest() == null) {
			response.setCommitted(true);
		}
		return response;
	}

	@Test
	void onlyListedHostsPass() throws Exception {
		HostFilter filter = new HostFilter("app.example:8080, web.example:80");
		assertThat(call(filter, "app.example", "http://app.example:8080").getStatus()).isEqualTo(200);
		// other.example:8080 is not listed, so the filter answers 403 even without an Origin
		// header.
		assertThat(call(filter, "other.example", null).getStatus()).isEqualTo(403);
		// The server host is listed, but the Origin host is not, and that alone gives 403.
		assertThat(call(filter, "app.example", "http://evil.example").getStatus()).isEqualTo(403);
		// A null list turns the check off, so any host passes.
		assertThat(call(new HostFilter(null), "any.example", null).getStatus()).isEqualTo(200);
	}
}
