/*
 * Stores values in Redis as Base64 text of the bytes SerializeUtil produces, and reverses this on
 * read; a null value is written as an empty array, and an empty or null array reads back as null.
 */
package com.vellelia.scm.yigo.frontend;

import com.vellelia.yes.common.util.SerializeUtil;

import java.util.Base64;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * Redis对象序列化器
 */
public class JsonRedisSerializer<T> implements RedisSerializer<T> {

    public byte[] serialize(T t) throws SerializationException {
        if (null == t) {
            return new byte[0];
        }
        // Base64 output is plain ASCII, so encoding it with the default charset through getBytes()
        // still decodes correctly in deserialize.
        return Base64.getEncoder().encodeToString(SerializeUtil.serialize(t)).getBytes();
    }

    @SuppressWarnings("unchecked")
    public T deserialize(byte[] bytes) throws SerializationException {
        if (null == bytes || bytes.length == 0) {
            return null;
        }
        return (T) SerializeUtil.unSerialize(Base64.getDecoder().decode(bytes));
    }
}
