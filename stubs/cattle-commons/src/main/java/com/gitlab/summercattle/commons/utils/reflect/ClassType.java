package com.gitlab.summercattle.commons.utils.reflect;

/**
 * 值的类型分类（stand-in：外部库 summercattle commons 的替代实现）
 */
public enum ClassType {
	String, Char, Boolean, Byte, Short, Int, Long, BigInteger, Float, Double, BigDecimal, Date, SqlDate, Timestamp,
	Time, Object
}
