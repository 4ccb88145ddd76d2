package com.gitlab.summercattle.commons.utils.reflect;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类型识别与值转换（stand-in：外部库 summercattle commons 的替代实现）
 */
public class ReflectUtils {

	private static final Map<Class<?>, ClassType> TYPES = new HashMap<>();

	static {
		TYPES.put(String.class, ClassType.String);
		TYPES.put(Character.class, ClassType.Char);
		TYPES.put(Boolean.class, ClassType.Boolean);
		TYPES.put(Byte.class, ClassType.Byte);
		TYPES.put(Short.class, ClassType.Short);
		TYPES.put(Integer.class, ClassType.Int);
		TYPES.put(Long.class, ClassType.Long);
		TYPES.put(BigInteger.class, ClassType.BigInteger);
		TYPES.put(Float.class, ClassType.Float);
		TYPES.put(Double.class, ClassType.Double);
		TYPES.put(BigDecimal.class, ClassType.BigDecimal);
		TYPES.put(Date.class, ClassType.Date);
		TYPES.put(java.sql.Date.class, ClassType.SqlDate);
		TYPES.put(java.sql.Timestamp.class, ClassType.Timestamp);
		TYPES.put(java.sql.Time.class, ClassType.Time);
	}

	/**
	 * 读取对象（含父类）中的字段值，不论可见性
	 */
	public static Object getFieldValue(Object obj, String fieldName) throws CommonException {
		java.lang.reflect.Field field = org.springframework.util.ReflectionUtils.findField(obj.getClass(), fieldName);
		if (field == null) {
			throw new CommonException("类'" + obj.getClass().getName() + "'没有字段'" + fieldName + "'");
		}
		org.springframework.util.ReflectionUtils.makeAccessible(field);
		return org.springframework.util.ReflectionUtils.getField(field, obj);
	}

	public static ClassType getClassType(Class<?> clazz) {
		ClassType classType = TYPES.get(clazz);
		return classType != null ? classType : ClassType.Object;
	}

	/**
	 * 把值转换为目标类型；数字间按数值转换，日期类统一为 java.util.Date
	 */
	public static Object convertValue(ClassType classType, Object value) throws CommonException {
		if (value == null) {
			return null;
		}
		switch (classType) {
		case String:
			return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
		case Long:
			if (value instanceof Number) {
				return ((Number) value).longValue();
			}
			return java.lang.Long.valueOf(value.toString().trim());
		case BigDecimal:
			if (value instanceof BigDecimal) {
				return value;
			}
			if (value instanceof Double || value instanceof Float) {
				return java.math.BigDecimal.valueOf(((Number) value).doubleValue());
			}
			return new BigDecimal(value.toString().trim());
		case Date:
			if (value instanceof Date) {
				return new Date(((Date) value).getTime());
			}
			if (value instanceof Number) {
				return new Date(((Number) value).longValue());
			}
			break;
		default:
			break;
		}
		throw new CommonException("值'" + value + "'不能转换为类型'" + classType + "'");
	}
}
