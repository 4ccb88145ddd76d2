/*
 * Pairs each user-defined variable type code, 1 to 16, with its type name. YigoUnsafeInvoker uses
 * only USER_NUMERIC, USER_LONG, USER_BOOLEAN, USER_DATETIME and USER_STRING, as the dataType sent
 * with each parameter. There, -1 marks a null value and falls outside these codes.
 */
package com.vellelia.scm.yigo.invoker;

public class YigoConstants {

	// 用户自定义变量类型
	public final static int USER_INT = 1;// 整型
	public final static String STR_USER_INT = "Integer";

	public final static int USER_STRING = 2;// 字符型
	public final static String STR_USER_STRING = "String";

	/**
	 * Values with this code are sent as epoch milliseconds in a Long, not as a formatted date.
	 */
	public final static int USER_DATETIME = 3;// 日期类型
	public final static String STR_USER_DATETIME = "Date";

	/**
	 * Numbers with this code are sent as decimal text, not as a JSON number.
	 */
	public final static int USER_NUMERIC = 4;// 数字型
	public final static String STR_USER_NEMERIC = "Numeric";

	public final static int USER_BINARY = 5;// 二进制类型
	public final static String STR_USER_BINARY = "Binary";

	public final static int USER_BOOLEAN = 6;// Boolean类型
	public final static String STR_USER_BOOLEAN = "Boolean";

	public final static int USER_LONG = 7;// Long型
	public final static String STR_USER_LONG = "Long";

	public final static int USER_DOCUMENT = 8;// Document类型
	public final static String STR_USER_DOCUMENT = "Document";

	public final static int USER_DATATABLE = 9;// 数据表类型
	public final static String STR_USER_DATATABLE = "DataTable";

	public final static int USER_JSONOBJECT = 10;// JSONObject 类型
	public final static String STR_USER_JSONOBJECT = "JSONObject";

	public final static int USER_JSONARRAY = 11;// JSONArray 类型
	public final static String STR_USER_JSONARRAY = "JSONArray";

	public final static int USER_ITEMDATA = 12;
	public final static String STR_USER_ITEMDATA = "ItemData";

	public final static int USER_BIGDECIMAL = 13;
	public final static String STR_USER_BIGDECIMAL = "BigDecimal";

	public final static int USER_FILEDATA = 14;// 文件类型
	public final static String STR_USER_FILEDATA = "FileData";

	public final static int USER_COLLECTION = 15;// 集合类型
	public final static String STR_USER_COLLECTION = "Collection";

	public final static int USER_MAP = 16;// Map类型
	public final static String STR_USER_MAP = "Map";	
}
