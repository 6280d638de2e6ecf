/*
 * Replacement for xUtils 2 (not served by any registry): stores models as rows of an SQLite
 * database. A model's table is named by @Table (else its class name), its key is the @Id field
 * (else a field named _id or id), and every non-static field of a storable type up the class
 * chain is a column, named by @Column (else the field name); the first field met wins a name.
 * Getters and setters are used where they exist. Tables are made on the first write; before
 * that, finders give null, count gives 0, and deletes and updates do nothing.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps models as SQLite rows through reflection, as xUtils 2's DbUtils does, but with fewer field
 * types and without that library's handling of foreign, finder and transient fields.
 */
public class DbUtils {
	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * One instance per database file. When the stored version differs from dbVersion, the listener
	 * is told, or with no listener every table is dropped.
	 */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, 0, null));
			INSTANCES.put(path, db);
		}
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			} else if (oldVersion != 0) {
				db.dropAllTables();
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public void close() {
		database.close();
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(Selector.from(entityType), false);
	}

	public long count(Class<?> entityType) throws DbException {
		TableInfo table = table(entityType);
		if (!tableExists(table)) {
			return 0;
		}
		Cursor cursor = rawQuery("SELECT COUNT(*) FROM " + quote(table.name), null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void save(Object entity) throws DbException {
		insert(entity, false);
	}

	public void saveAll(List<?> entities) throws DbException {
		writeAll(entities, SAVE);
	}

	/** Inserts the entity and sets the generated id on it. */
	public boolean saveBindingId(Object entity) throws DbException {
		return insert(entity, true);
	}

	public void saveBindingIdAll(List<?> entities) throws DbException {
		writeAll(entities, SAVE_BINDING_ID);
	}

	/** Updates the row with the entity's id; inserts when the id is unset or has no row yet. */
	public void saveOrUpdate(Object entity) throws DbException {
		TableInfo table = table(entity.getClass());
		createTable(table);
		// Here an update that changes no row falls back to an insert. xUtils 2 instead writes a
		// model with a non auto-increment id by REPLACE. For a set auto-increment id it only runs
		// the UPDATE, so a model whose row is gone is not stored again there.
		if (table.idValue(entity) == null || updateById(table, entity, null) == 0) {
			insert(entity, true);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		writeAll(entities, SAVE_OR_UPDATE);
	}

	/** Updates the named columns (all when none are named) of the row with the entity's id. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo table = table(entity.getClass());
		if (tableExists(table)) {
			requireId(table, entity);
			updateById(table, entity, updateColumnNames);
		}
	}

	/** A Class deletes all its rows, a Selector the rows it matches, any other entity its own row. */
	public void delete(Object entity) throws DbException {
		if (entity instanceof Class) {
			deleteAll((Class<?>) entity);
		} else if (entity instanceof Selector) {
			delete(((Selector) entity).getEntityType(), ((Selector) entity).getWhereBuilder());
		} else {
			TableInfo table = table(entity.getClass());
			if (tableExists(table)) {
				Object id = requireId(table, entity);
				execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.name) + "=?",
						Collections.singletonList(id), false);
			}
		}
	}

	/** Deletes the rows matching whereBuilder; a null builder deletes every row. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo table = table(entityType);
		if (tableExists(table)) {
			execute("DELETE FROM " + quote(table.name) + where(whereBuilder),
					whereBuilder == null ? null : whereBuilder.getBindArgs(), false);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	private static final int SAVE = 0, SAVE_BINDING_ID = 1, SAVE_OR_UPDATE = 2;

	private void writeAll(List<?> entities, int mode) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				if (mode == SAVE_OR_UPDATE) {
					saveOrUpdate(entity);
				} else {
					insert(entity, mode == SAVE_BINDING_ID);
				}
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	private boolean insert(Object entity, boolean bindId) throws DbException {
		TableInfo table = table(entity.getClass());
		createTable(table);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Object id = table.idValue(entity);
		if (id != null) {
			names.append(quote(table.id.name));
			marks.append('?');
			args.add(id);
		}
		for (ColumnInfo column : table.columns) {
			names.append(args.isEmpty() ? "" : ",").append(quote(column.name));
			marks.append(args.isEmpty() ? "?" : ",?");
			args.add(column.get(entity));
		}
		long rowId = execute("INSERT INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")", args, true);
		if (bindId && table.autoIncrement && rowId != -1) {
			Class<?> type = table.id.field.getType();
			table.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
		return rowId != -1;
	}

	private int updateById(TableInfo table, Object entity, String[] columnNames) throws DbException {
		List<String> only = columnNames == null || columnNames.length == 0 ? null : Arrays.asList(columnNames);
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (ColumnInfo column : table.columns) {
			if (only == null || only.contains(column.name)) {
				sql.append(args.isEmpty() ? "" : ",").append(quote(column.name)).append("=?");
				args.add(column.get(entity));
			}
		}
		if (args.isEmpty()) {
			return 0;
		}
		sql.append(" WHERE ").append(quote(table.id.name)).append("=?");
		args.add(table.idValue(entity));
		return (int) execute(sql.toString(), args, false);
	}

	private static Object requireId(TableInfo table, Object entity) throws DbException {
		Object id = table.idValue(entity);
		if (id == null) {
			throw new DbException("no id value in " + entity.getClass().getName());
		}
		return id;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean first) throws DbException {
		TableInfo table = table(selector.getEntityType());
		if (!tableExists(table)) {
			return null;
		}
		WhereBuilder whereBuilder = selector.getWhereBuilder();
		String sql = "SELECT * FROM " + quote(table.name) + where(whereBuilder)
				+ (selector.getOrderBy() == null ? "" : " ORDER BY " + selector.getOrderBy())
				+ (first ? " LIMIT 1" : "");
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = rawQuery(sql, whereBuilder == null ? null : whereBuilder.getBindArgs());
		try {
			while (cursor.moveToNext()) {
				result.add((T) table.read(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static String where(WhereBuilder whereBuilder) {
		return whereBuilder == null ? "" : " WHERE " + whereBuilder;
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private boolean tableExists(TableInfo table) throws DbException {
		Cursor cursor = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				Collections.<Object>singletonList(table.name));
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private void createTable(TableInfo table) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
		if (table.id != null) {
			sql.append(quote(table.id.name)).append(table.autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT"
					: " " + table.id.sqlType + " PRIMARY KEY");
		}
		for (ColumnInfo column : table.columns) {
			sql.append(table.id == null && column == table.columns.get(0) ? "" : ",")
					.append(quote(column.name)).append(' ').append(column.sqlType);
		}
		execute(sql.append(')').toString(), null, false);
	}

	private void dropAllTables() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT IN ('sqlite_sequence','android_metadata')", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		for (String name : names) {
			database.execSQL("DROP TABLE " + quote(name));
		}
	}

	private Cursor rawQuery(String sql, List<Object> args) throws DbException {
		log(sql, args);
		String[] selectionArgs = new String[args == null ? 0 : args.size()];
		for (int i = 0; i < selectionArgs.length; i++) {
			Object value = toSql(args.get(i));
			selectionArgs[i] = String.valueOf(value);
		}
		try {
			return database.rawQuery(sql, selectionArgs);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	/** Runs one statement; gives the new row id for an insert, else the number of rows changed. */
	private long execute(String sql, List<Object> args, boolean insert) throws DbException {
		log(sql, args);
		try {
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				for (int i = 0; args != null && i < args.size(); i++) {
					Object value = toSql(args.get(i));
					if (value == null) {
						statement.bindNull(i + 1);
					} else if (value instanceof Double || value instanceof Float) {
						statement.bindDouble(i + 1, ((Number) value).doubleValue());
					} else if (value instanceof Number) {
						statement.bindLong(i + 1, ((Number) value).longValue());
					} else if (value instanceof byte[]) {
						statement.bindBlob(i + 1, (byte[]) value);
					} else {
						statement.bindString(i + 1, value.toString());
					}
				}
				return insert ? statement.executeInsert() : statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	private static Object toSql(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		return value instanceof Date ? ((Date) value).getTime() : value;
	}

	private void log(String sql, List<Object> args) {
		if (debug) {
			LogUtils.d(args == null || args.isEmpty() ? sql : sql + " " + args);
		}
	}

	private static synchronized TableInfo table(Class<?> entityType) {
		TableInfo table = TABLES.get(entityType);
		if (table == null) {
			table = new TableInfo(entityType);
			TABLES.put(entityType, table);
		}
		return table;
	}

	/** The SQL type of a storable field type, or null when such a field is not stored. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		} else if (type == byte[].class) {
			// char and Character fields get no type here and so are never stored, while xUtils 2
			// stores them through its own converter. java.sql.Date fields are skipped too, since
			// only java.util.Date itself matches, whereas xUtils 2 has a converter for them.
			return "BLOB";
		} else if (type.isPrimitive() && type != char.class || type == Boolean.class || type == Date.class
				|| type == Long.class || type == Integer.class || type == Short.class || type == Byte.class) {
			return "INTEGER";
		}
		return null;
	}

	private static final class TableInfo {
		final Class<?> type;
		final String name;
		final ColumnInfo id;
		final boolean autoIncrement;
		final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

		TableInfo(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
			Field idField = null;
			for (int pass = 0; pass < 3 && idField == null; pass++) {
				for (Class<?> c = type; c != null && c != Object.class && idField == null; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (pass == 0 ? f.isAnnotationPresent(Id.class) : f.getName().equals(pass == 1 ? "_id" : "id")) {
							idField = f;
							break;
						}
					}
				}
			}
			Set<String> seen = new HashSet<String>();
			id = idField == null || sqlType(idField.getType()) == null ? null : new ColumnInfo(type, idField);
			if (id != null) {
				seen.add(id.name.toLowerCase());
			}
			Class<?> idType = id == null ? null : idField.getType();
			autoIncrement = idType == int.class || idType == long.class || idType == Integer.class || idType == Long.class;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// No @Transient check is made, so such fields become columns here, while
					// xUtils 2 leaves them out of the table.
					if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && sqlType(f.getType()) != null) {
						ColumnInfo column = new ColumnInfo(type, f);
						if (seen.add(column.name.toLowerCase())) {
							columns.add(column);
						}
					}
				}
			}
		}

		/** The id, or null when there is none or it is unset (0 for an auto-increment id). */
		Object idValue(Object entity) throws DbException {
			Object value = id == null ? null : id.get(entity);
			return autoIncrement && value != null && ((Number) value).longValue() == 0 ? null : value;
		}

		Object read(Cursor cursor) throws DbException {
			Object entity;
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				entity = constructor.newInstance();
			} catch (Exception e) {
				throw new DbException(e.getMessage(), e);
			}
			if (id != null) {
				id.read(cursor, entity);
			}
			for (ColumnInfo column : columns) {
				column.read(cursor, entity);
			}
			return entity;
		}
	}

	private static final class ColumnInfo {
		final String name;
		final Field field;
		final String sqlType;
		final Method getter;
		final Method setter;

		ColumnInfo(Class<?> entityType, Field field) {
			this.field = field;
			field.setAccessible(true);
			Column column = field.getAnnotation(Column.class);
			name = column != null && column.column().length() > 0 ? column.column() : field.getName();
			sqlType = sqlType(field.getType());
			String suffix = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
			Method get = method(entityType, "get" + suffix);
			if (get == null && (field.getType() == boolean.class || field.getType() == Boolean.class)) {
				get = method(entityType, "is" + suffix);
			}
			getter = get != null && get.getReturnType() == field.getType() ? get : null;
			setter = method(entityType, "set" + suffix, field.getType());
		}

		private static Method method(Class<?> type, String name, Class<?>... parameterTypes) {
			try {
				return type.getMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		Object get(Object entity) throws DbException {
			try {
				return getter != null ? getter.invoke(entity) : field.get(entity);
			} catch (Exception e) {
				throw new DbException(e.getMessage(), e);
			}
		}

		void set(Object entity, Object value) throws DbException {
			try {
				if (setter != null) {
					setter.invoke(entity, value);
				} else {
					field.set(entity, value);
				}
			} catch (Exception e) {
				throw new DbException(e.getMessage(), e);
			}
		}

		void read(Cursor cursor, Object entity) throws DbException {
			int index = cursor.getColumnIndex(name);
			Class<?> t = field.getType();
			if (index < 0 || cursor.isNull(index) && t.isPrimitive()) {
				return;
			}
			Object value;
			if (cursor.isNull(index)) {
				value = null;
			} else if (t == String.class) {
				value = cursor.getString(index);
			} else if (t == int.class || t == Integer.class) {
				value = cursor.getInt(index);
			} else if (t == long.class || t == Long.class) {
				value = cursor.getLong(index);
			} else if (t == boolean.class || t == Boolean.class) {
				value = cursor.getInt(index) != 0;
			} else if (t == double.class || t == Double.class) {
				value = cursor.getDouble(index);
			} else if (t == float.class || t == Float.class) {
				value = cursor.getFloat(index);
			} else if (t == short.class || t == Short.class) {
				value = cursor.getShort(index);
			} else if (t == byte.class || t == Byte.class) {
				value = (byte) cursor.getInt(index);
			} else if (t == byte[].class) {
				value = cursor.getBlob(index);
			} else {
				value = new Date(cursor.getLong(index));
			}
			set(entity, value);
		}
	}
}
