// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.cmd.normal;

import java.math.BigDecimal;
import java.util.Objects;

public class ExcelDataUtil {

	public static boolean equals(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		}
		return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
	}
}
