/*
 * Answers every parameter name with "?", the JDBC placeholder.
 */
package com.vellelia.scm.yigo.service.interceptor.common;

import com.vellelia.yigo.common.util.IStringParaTable;

class StringParaTableImpl implements IStringParaTable
{
	public Object getPara(String name)
	{
		return "?";
	}
}
