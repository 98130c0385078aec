/*
 * Describes the app's SQLite schema as Table and TableColumn objects and turns them into CREATE
 * TABLE and DROP TABLE statements. Each TableColumn renders its own definition through
 * toDDLString. Table.getCreateTableDDLString joins those definitions, then adds a table-level
 * PRIMARY KEY clause and one FOREIGN KEY clause per referenced table. getDatabaseTables builds the
 * two tables of the schema, and createDatabaseTables drops and recreates each of them on a given
 * database, in list order.
 */
package com.elririo.healthnews.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elririo.common.utils.Lists;
import com.elririo.common.utils.Maps;
import com.elririo.healthnews.provider.Tables.HealthNewsColumns;
import com.elririo.healthnews.provider.Tables.HealthNewsDataColumns;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class HealthNewsDatabaseBuilder {

	// SQL scripts and tokens
	public static final String DATABASE_SCRIPT_CREATE_TABLE = "CREATE TABLE {0} ({1});";
	/**
	 * Like the create script, this is a MessageFormat pattern whose {0} receives the table name.
	 */
	public static final String DATABASE_SCRIPT_DROP_TABLE = "DROP TABLE IF EXISTS {0};";
	public static final String DATABASE_TOKEN_AUTOINCREMENT = "AUTOINCREMENT";
	public static final String DATABASE_TOKEN_FOREIGN_KEY = "FOREIGN KEY";
	public static final String DATABASE_TOKEN_NOT_NULL = "NOT NULL";
	public static final String DATABASE_TOKEN_UNIQUE = "UNIQUE";
	public static final String DATABASE_TOKEN_REFERENCES = "REFERENCES";
	public static final String DATABASE_TOKEN_PRIMARY_KEY = "PRIMARY KEY";

	// Column types
	public static final String COLUMN_TYPE_TEXT = "TEXT";
	public static final String COLUMN_TYPE_NUMERIC = "NUMERIC";
	public static final String COLUMN_TYPE_INTEGER = "INTEGER";
	public static final String COLUMN_TYPE_BLOB = "BLOB";

	/**
	 * Struct class for logical representation of tables
	 */
	public static class Table {
		private String tableName;
		private List<String> primaryKeyColumns;
		/**
		 * Columns are grouped by the version number passed to addColumn or addColumns; the create
		 * statement uses every group, not just one version.
		 */
		private Map<Integer, List<TableColumn>> tableColumns;
		/**
		 * Maps a referenced table name to the column names given in addForeignKeyColumnsForTable;
		 * getCreateTableDDLString uses its keys to decide which references become table-level
		 * FOREIGN KEY clauses.
		 */
		private Map<String, List<String>> foreignKeyColumns;

		public Table(String tableName, String... primaryKeyColumns) {
			this.tableName = tableName;
			this.primaryKeyColumns = Lists.newArrayList(primaryKeyColumns);
			this.tableColumns = Maps.newHashMap();
			this.foreignKeyColumns = Maps.newHashMap();
		}

		/**
		 * @return the tableName
		 */
		public String getTableName() {
			return tableName;
		}

		/**
		 * @return the primaryKeyColumns
		 */
		public List<String> getPrimaryKeyColumn() {
			return primaryKeyColumns;
		}

		/**
		 * Add one column to the table.
		 * 
		 * @param version
		 *            The database version
		 * @param column
		 *            The table column
		 */
		public void addColumn(Integer version, TableColumn column) {
			// Starts a new list for a version on its first column and appends afterwards, so
			// columns of one version keep the order in which they were added.
			if (tableColumns.get(version) != null) {
				tableColumns.get(version).add(column);
			} else {
				tableColumns.put(version, Lists.newArrayList(column));
			}
		}

		/**
		 * Add a list of columns to the table.
		 * 
		 * @param version
		 *            The database version.
		 * @param column
		 *            List of columns
		 */
		public void addColumns(Integer version, List<TableColumn> column) {
			if (tableColumns.get(version) != null) {
				tableColumns.get(version).addAll(column);
			} else {
				// For a new version the given list itself is stored, so later adds under that
				// version go into the caller's list and fail if that list cannot be modified.
				tableColumns.put(version, column);
			}
		}

		/**
		 * Set foreign key columns for the table.
		 * 
		 * @param referencesTable
		 *            The referenced table
		 * @param columnsName
		 *            The foreign key columns
		 */
		public void addForeignKeyColumnsForTable(String referencesTable,
				String... columnsName) {
			// Replaces any earlier entry for the same referenced table instead of merging with it.
			foreignKeyColumns.put(referencesTable,
					Lists.newArrayList(columnsName));
		}

		/**
		 * Retrieve columns for the given version.
		 * 
		 * @param version
		 *            The database version.
		 * @return Columns for the specified version.
		 */
		public List<TableColumn> getColumnsByVersion(Integer version) {
			// Returns null when no column was added under this version.
			return tableColumns.get(version);
		}

		/**
		 * Retrieve all columns for the given table.
		 * 
		 * @return All the columns for the table.
		 */
		public List<TableColumn> getAllColumns() {
			// Concatenates the version groups in the map's iteration order; this order becomes the
			// column order of the CREATE statement.
			List<TableColumn> tableColumns = Lists.newArrayList();
			for (List<TableColumn> columns : this.tableColumns.values()) {
				tableColumns.addAll(columns);
			}

			return tableColumns;
		}

		/**
		 * @return the CREATE TABLE statement for this table
		 */
		public String getCreateTableDDLString() {
			StringBuffer tableStringBuffer = new StringBuffer();
			// Starts as ", PRIMARY KEY (" so it can follow the column list directly; each key
			// column adds "name, " and the final separator is cut afterwards.
			StringBuffer primaryKeyStringBuffer = new StringBuffer(", ");
			StringBuffer foreignKeyStringBuffer = new StringBuffer("");

			primaryKeyStringBuffer.append(DATABASE_TOKEN_PRIMARY_KEY);
			primaryKeyStringBuffer.append(" (");

			Map<String, List<TableColumn>> columnsWithForeignKey = Maps
					.newHashMap();

			// An autoincrement column already declares the primary key inline
			boolean createPrimaryKeyStringBufferEmpty = false;
			boolean columnReferences;
			for (TableColumn column : getAllColumns()) {
				columnReferences = true;

				// A column whose referenced table was registered with addForeignKeyColumnsForTable
				// is grouped under that table for a table-level FOREIGN KEY clause, and its inline
				// REFERENCES is turned off so the constraint is not written twice.
				if (column.referencesTableColumn()
						&& foreignKeyColumns.containsKey(column
								.getReferencesTable())) {
					if (columnsWithForeignKey.get(column.getReferencesTable()) != null) {
						columnsWithForeignKey.get(column.getReferencesTable())
								.add(column);
					}else{
						columnsWithForeignKey.put(column.getReferencesTable(),
								Lists.newArrayList(column));
					}
					columnReferences = false;
				}

				// Key columns enter the PRIMARY KEY list in column order, not in the order given
				// to the constructor; for health_news_table that yields "(id, type)".
				if (primaryKeyColumns.contains(column.getColumnName())) {
					primaryKeyStringBuffer.append(column.getColumnName());
					primaryKeyStringBuffer.append(", ");
					if (column.isAutoIncrement()) {
						createPrimaryKeyStringBufferEmpty = true;
					}
				}

				tableStringBuffer.append(column.toDDLString(columnReferences));
				tableStringBuffer.append(", ");
			}

			// Removes the trailing ", " left by the last key column before closing the
			// parenthesis.
			primaryKeyStringBuffer.delete(
					primaryKeyStringBuffer.length() - 2,
					primaryKeyStringBuffer.length());
			primaryKeyStringBuffer.append(") ");

			// One clause per referenced table, in the map's iteration order; local and referenced
			// column names are listed in the same order, so they pair up position by position.
			for (String referencesTable : columnsWithForeignKey.keySet()) {
				foreignKeyStringBuffer.append(", ");
				foreignKeyStringBuffer.append(DATABASE_TOKEN_FOREIGN_KEY);
				foreignKeyStringBuffer.append("(");
				
				String columnsName = "";
				String references = "";
				for(TableColumn column : columnsWithForeignKey.get(referencesTable)){
					columnsName+= column.getColumnName() + ", ";
					references+= column.getReferencesColumn() + ", ";
				}
				
				// Each group holds at least one column, so the string ends with ", " and dropping
				// two characters leaves just the names.
				foreignKeyStringBuffer.append(columnsName.substring(0, columnsName.length() - 2));
				foreignKeyStringBuffer.append(") ");
				foreignKeyStringBuffer.append(DATABASE_TOKEN_REFERENCES);
				foreignKeyStringBuffer.append(" ");
				foreignKeyStringBuffer.append(referencesTable);
				foreignKeyStringBuffer.append(" (");
				foreignKeyStringBuffer.append(references.substring(0, references.length() - 2));
				foreignKeyStringBuffer.append(") ");
			}

			// For health_news_data_table this gives "id INTEGER PRIMARY KEY AUTOINCREMENT ,
			// news_id INTEGER NOT NULL , type TEXT NOT NULL , ... , FOREIGN KEY(news_id, type)
			// REFERENCES health_news_table (id, type) ", with no PRIMARY KEY clause because id is
			// autoincrement.
			StringBuffer sb = new StringBuffer();
			// Needs at least one column: with none, the length is 0 and this substring throws
			// StringIndexOutOfBoundsException.
			sb.append(tableStringBuffer
					.substring(0, tableStringBuffer.length() - 2));
			sb.append(createPrimaryKeyStringBufferEmpty ? ""
					: primaryKeyStringBuffer);
			sb.append(foreignKeyStringBuffer);

			// For health_news_table this produces "CREATE TABLE health_news_table (id INTEGER NOT
			// NULL , type TEXT NOT NULL , read INTEGER NOT NULL , favorite INTEGER NOT NULL ,
			// flagged INTEGER NOT NULL , PRIMARY KEY (id, type) );".
			return MessageFormat.format(DATABASE_SCRIPT_CREATE_TABLE,
					getTableName(), sb);
		}

		public String getDropTableDDLString() {
			return MessageFormat.format(DATABASE_SCRIPT_DROP_TABLE,
					getTableName());
		}
	}

	/**
	 * Struct class for logical representation of tables columns
	 */
	public static class TableColumn {
		private String columnName;
		private String columnType;
		private String referencesTable;
		private String referencesColumn;
		private boolean autoIncrement = false;
		private boolean unique = false;
		private boolean nullable = true;

		public TableColumn(String columnName, String columnType,
				String referencesTable, String referencesColumn,
				boolean unique, boolean nullable) {
			this.columnName = columnName;
			this.columnType = columnType;
			this.referencesTable = referencesTable;
			this.referencesColumn = referencesColumn;
			// Columns built with this constructor can reference another table but are never
			// autoincrement.
			this.autoIncrement = false;
			this.unique = unique;
			this.nullable = nullable;
		}

		public TableColumn(String columnName, String columnType,
				boolean autoIncrement, boolean unique, boolean nullable) {
			this.columnName = columnName;
			this.columnType = columnType;
			// This constructor leaves the references null, so referencesTableColumn is false for
			// these columns.
			this.referencesTable = null;
			this.referencesColumn = null;
			this.autoIncrement = autoIncrement;
			this.unique = unique;
			this.nullable = nullable;
		}

		public String getColumnName() {
			return columnName;
		}

		public String getColumnType() {
			return columnType;
		}

		public String getReferencesTable() {
			return referencesTable;
		}

		public String getReferencesColumn() {
			return referencesColumn;
		}

		/**
		 * TextUtils.isEmpty treats null and "" alike, so a reference counts only when both the
		 * table and the column are non-empty.
		 */
		public boolean referencesTableColumn() {
			return (!TextUtils.isEmpty(referencesTable))
					&& (!TextUtils.isEmpty(referencesColumn));
		}

		public boolean isAutoIncrement() {
			return autoIncrement;
		}

		public boolean isUnique() {
			return unique;
		}

		public boolean isNullable() {
			return nullable;
		}

		/**
		 * Produces "name TYPE " followed by constraint tokens, each with a trailing space;
		 * columnReferences lets the caller suppress the inline REFERENCES when a table-level
		 * FOREIGN KEY covers the column.
		 */
		public String toDDLString(boolean columnReferences) {
			StringBuffer sb = new StringBuffer();
			sb.append(columnName);
			sb.append(" ");
			sb.append(columnType);
			sb.append(" ");

			// An autoincrement column is rendered as "name TYPE PRIMARY KEY AUTOINCREMENT " and
			// skips NOT NULL, UNIQUE and REFERENCES, whatever its nullable and unique flags say.
			if (autoIncrement) {
				sb.append(DATABASE_TOKEN_PRIMARY_KEY);
				sb.append(" ");
				sb.append(DATABASE_TOKEN_AUTOINCREMENT);
				sb.append(" ");
			} else {
				// A nullable column adds nothing here, so SQLite's default of allowing NULL
				// applies.
				if (!nullable) {
					sb.append(DATABASE_TOKEN_NOT_NULL);
					sb.append(" ");
				}

				if (unique) {
					sb.append(DATABASE_TOKEN_UNIQUE);
					sb.append(" ");
				}

				if (columnReferences && referencesTableColumn()) {
					sb.append(DATABASE_TOKEN_REFERENCES);
					sb.append(" ");
					sb.append(referencesTable);
					sb.append("(");
					sb.append(referencesColumn);
					sb.append(") ");
				}
			}

			return sb.toString();
		}
	}

	/**
	 * Retrieves the database tables
	 * 
	 * @return the database tables
	 */
	public static List<Table> getDatabaseTables() {
		// Composite primary key of id and type; neither column is autoincrement, so the statement
		// gets a table-level PRIMARY KEY (id, type) clause.
		Table healthNewsTable = new Table(Tables.HEALTH_NEWS_TABLE_NAME,
				HealthNewsColumns.HEALTH_NEWS_ROW_ID, /* primary keys */
				HealthNewsColumns.HEALTH_NEWS_ROW_NEWS_TYPE /* primary keys */);
		healthNewsTable.addColumn(1, new TableColumn(
				HealthNewsColumns.HEALTH_NEWS_ROW_ID, COLUMN_TYPE_INTEGER, /* column type */
				false, /* auto increment */
				false, /* unique */
				false /* nullable */));
		healthNewsTable.addColumn(1, new TableColumn(
				HealthNewsColumns.HEALTH_NEWS_ROW_NEWS_TYPE,
				COLUMN_TYPE_TEXT, false, false, false));
		healthNewsTable.addColumn(1, new TableColumn(
				HealthNewsColumns.HEALTH_NEWS_ROW_READ, COLUMN_TYPE_INTEGER,
				false, false, false));
		healthNewsTable.addColumn(1, new TableColumn(
				HealthNewsColumns.HEALTH_NEWS_ROW_FAVORITE, COLUMN_TYPE_INTEGER,
				false, false, false));
		healthNewsTable.addColumn(1, new TableColumn(
				HealthNewsColumns.HEALTH_NEWS_ROW_FLAGGED, COLUMN_TYPE_INTEGER,
				false, false, false));

		Table healthNewsDataTable = new Table(
				Tables.HEALTH_NEWS_DATA_TABLE_NAME,
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_ID /* primary keys */);
		// Autoincrement puts PRIMARY KEY AUTOINCREMENT on this column itself and suppresses the
		// table-level clause; its nullable flag of true is not written.
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_ID,
				COLUMN_TYPE_INTEGER, /* column type */
				true, /* auto increment */
				false, /* unique */
				true /* nullable */));
		// news_id and type point at the composite key of health_news_table; because that table is
		// registered below, they end up in one FOREIGN KEY clause instead of inline REFERENCES.
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_ID,
				COLUMN_TYPE_INTEGER, /* column type */
				Tables.HEALTH_NEWS_TABLE_NAME, /* references table */
				HealthNewsColumns.HEALTH_NEWS_ROW_ID, /* references column */
				false, /* unique */
				false /* nullable */));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_TYPE,
				COLUMN_TYPE_TEXT, /* column type */
				Tables.HEALTH_NEWS_TABLE_NAME, /* references table */
				HealthNewsColumns.HEALTH_NEWS_ROW_NEWS_TYPE, /* references column */
				false, /* unique */
				false /* nullable */));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_TITLE,
				COLUMN_TYPE_TEXT, false, false, false));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_SUBTITLE,
				COLUMN_TYPE_TEXT, false, false, true));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_TEASER,
				COLUMN_TYPE_TEXT, false, false, true));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_DATE,
				COLUMN_TYPE_TEXT, false, false, false));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_SPECIALTIES,
				COLUMN_TYPE_TEXT, false, false, true));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_BODY,
				COLUMN_TYPE_TEXT, false, false, false));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_LINK,
				COLUMN_TYPE_TEXT, false, false, false));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_IMAGE,
				COLUMN_TYPE_BLOB, false, false, true));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_IMAGE_URL,
				COLUMN_TYPE_BLOB, false, false, true));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_THUMB_IMAGE,
				COLUMN_TYPE_BLOB, false, false, true));
		healthNewsDataTable.addColumn(1, new TableColumn(
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_THUMB_IMAGE_URL,
				COLUMN_TYPE_BLOB, false, false, true));
		// The call can come after the columns because the grouping happens only when the statement
		// is generated.
		healthNewsDataTable.addForeignKeyColumnsForTable(
				Tables.HEALTH_NEWS_TABLE_NAME,
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_ID,
				HealthNewsDataColumns.HEALTH_NEWS_DATA_ROW_NEWS_TYPE);

		return Lists.newArrayList(healthNewsTable, healthNewsDataTable);
	}

	/**
	 * Create the SQLite database tables.
	 * 
	 * @param db
	 *            The database.
	 */
	public static void createDatabaseTables(SQLiteDatabase db) {
		// Each table is dropped and recreated, so any rows already in it are lost; the list puts
		// health_news_table before health_news_data_table, whose foreign key refers to it.
		for (Table table : getDatabaseTables()) {
			db.execSQL(table.getDropTableDDLString());
			db.execSQL(table.getCreateTableDDLString());
		}
	}
}
