/*
 * Replacement for xUtils 2 (not served by any registry): a flat WHERE clause. Values stay bind
 * arguments ("?"), never pasted into the SQL; and()/or() append with SQL's own precedence, and a
 * null value gives IS NULL ("=") or IS NOT NULL (any other operator).
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> bindArgs = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append("", columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append(" AND ", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append(" OR ", columnName, op, value);
	}

	private WhereBuilder append(String conjunction, String columnName, String op, Object value) {
		sql.append(conjunction).append('"').append(columnName).append('"');
		if (value == null) {
			sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			bindArgs.add(value);
		}
		return this;
	}

	/** The values for the "?" marks of toString(), in order. */
	public List<Object> getBindArgs() {
		return bindArgs;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
