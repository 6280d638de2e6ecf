/*
 * Replacement for xUtils 2 (not served by any registry): a query on one model's table.
 * where() replaces the condition, and()/or() extend it, orderBy() adds a sort key.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector or(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.or(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = (orderBy == null ? "" : orderBy + ", ") + '"' + columnName + '"' + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null when there is none. */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/** The ORDER BY list, or null when there is none. */
	public String getOrderBy() {
		return orderBy;
	}
}
