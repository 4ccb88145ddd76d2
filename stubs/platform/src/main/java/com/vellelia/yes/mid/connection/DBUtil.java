// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection;

/**
 * Appends the non-blank filters to a query, as where/and clauses.
 */
public class DBUtil {

	public static String appendSQLFilters(String sql, String[] filters) {
		StringBuilder result = new StringBuilder(sql);
		boolean hasWhere = sql.toLowerCase().matches("(?s).*\\swhere\\s.*");
		for (String filter : filters) {
			if (filter != null && !filter.trim().isEmpty()) {
				result.append(hasWhere ? " and (" : " where (").append(filter).append(")");
				hasWhere = true;
			}
		}
		return result.toString();
	}
}
