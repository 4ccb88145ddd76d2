package com.vellelia.scm.eapp.webflux.codec;

import com.alibaba.fastjson2.support.spring.http.codec.Fastjson2Encoder;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * WebFlux 的 JSON 编码器，由 fastjson 写出 JSON
 */
public class FastJsonEncoder extends Fastjson2Encoder {

    /**
     * The base class takes an ObjectMapper; each instance gets a fresh one.
     */
    public FastJsonEncoder() {
        super(new ObjectMapper());
    }
}
