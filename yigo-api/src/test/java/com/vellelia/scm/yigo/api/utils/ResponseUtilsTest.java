package com.vellelia.scm.yigo.api.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.scm.yigo.api.response.YigoResponse;

import org.junit.jupiter.api.Test;

/**
 * 异常与响应之间的相互转换，经 JSON 传输后错误码仍在
 */
class ResponseUtilsTest {

	@Test
	void yigoExceptionKeepsBothCodesThroughJson() throws Exception {
		// A YigoCommonException goes out with outer code 101, and its own code 102 becomes the
		// exceptionCode.
		YigoResponse<String> resp = ResponseUtils.convertExceptionResponse(String.class,
				new YigoCommonException(102, "会话已经无效"));
		assertThat(resp.isSuccess()).isFalse();
		assertThat(resp.getErrorCode()).isEqualTo(101);

		ObjectMapper mapper = new ObjectMapper();
		// The Jackson round trip checks that both codes survive serialization, not just in-memory
		// conversion.
		YigoResponse<?> received = mapper.readValue(mapper.writeValueAsString(resp), YigoResponse.class);
		CommonException e = ResponseUtils.convertResponseException(received);
		assertThat(e).isInstanceOf(YigoCommonException.class).hasMessage("会话已经无效");
		assertThat(e.getCode()).isEqualTo(101);
		assertThat(((YigoCommonException) e).getExceptionCode()).isEqualTo(102);
	}

	@Test
	void plainExceptionKeepsItsCode() {
		YigoResponse<String> resp = ResponseUtils.convertExceptionResponse(String.class, new CommonException(5, "y"));
		// -1 marks a plain CommonException with no inner exception code.
		assertThat(resp.getExceptionCode()).isEqualTo(-1);
		CommonException e = ResponseUtils.convertResponseException(resp);
		assertThat(e).isNotInstanceOf(YigoCommonException.class).hasMessage("y");
		assertThat(e.getCode()).isEqualTo(5);
	}
}
