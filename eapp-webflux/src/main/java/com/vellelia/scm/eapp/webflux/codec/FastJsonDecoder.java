package com.vellelia.scm.eapp.webflux.codec;

import com.alibaba.fastjson2.support.spring.http.codec.Fastjson2Decoder;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * WebFlux 的 JSON 解码器，由 fastjson 读入 JSON
 */
public class FastJsonDecoder extends Fastjson2Decoder {

    /**
     * The base class takes an ObjectMapper; each instance gets a fresh one.
     */
    public FastJsonDecoder() {
        super(new ObjectMapper());
    }
}
