/*
 * Generates SQLite CREATE TABLE and DROP TABLE statements from in-memory table definitions and
 * runs them on a database. A Table holds TableColumn objects grouped by schema version, a list of
 * primary key column names and a set of registered referenced tables. getCreateTableDDLString
 * walks every column, asks each TableColumn for its own DDL fragment, then appends a table-level
 * primary key clause and FOREIGN KEY clauses. Columns must be added before buildDatabase is
 * called, which drops and recreates each table in argument order.
 */
package com.elririo.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elririo.common.utils.Lists;
import com.elririo.common.utils.Maps;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public abstract class DatabaseBuilder {      
    protected static final String COLUMN_TYPE_INTEGER = "INTEGER";
    protected static final String COLUMN_TYPE_TEXT = "TEXT";
    protected static final String COLUMN_TYPE_NUMERIC = "NUMERIC";
    protected static final String COLUMN_TYPE_BLOB = "BLOB";

    protected static final String DATABASE_TOKEN_PRIMARY_KEY = "PRIMARY KEY";
    protected static final String DATABASE_TOKEN_AUTOINCREMENT = "AUTOINCREMENT";
    protected static final String DATABASE_TOKEN_NOT_NULL = "NOT NULL";
    protected static final String DATABASE_TOKEN_FOREIGN_KEY = "FOREIGN KEY";
    protected static final String DATABASE_TOKEN_REFERENCES = "REFERENCES";
    protected static final String DATABASE_TOKEN_UNIQUE = "UNIQUE";

    /**
     * MessageFormat templates: {0} is the table name and, for CREATE, {1} is the comma-separated
     * body of columns and constraints.
     */
    protected static final String DATABASE_SCRIPT_CREATE_TABLE = "CREATE TABLE {0} ({1});";
    protected static final String DATABASE_SCRIPT_DROP_TABLE = "DROP TABLE IF EXISTS {0};";

    
    //~ Methods ******************************************************************

    public static void buildDatabase(SQLiteDatabase db, Table... tables) {
        // Each table is dropped before it is created, so its rows are discarded; a failing
        // statement stops the loop and leaves the remaining tables untouched.
        for (Table t : tables) {
            db.execSQL(t.getDropTableDDLString());
            db.execSQL(t.getCreateTableDDLString());
        }
    }

    //~ Inner classes ************************************************************
    public static class Table {
        private String tableName;
        /**
         * Columns keyed by the schema version they were added for; each value list keeps insertion
         * order.
         */
        private Map<Integer, List<TableColumn>> tableColumns;
        private List<String> primaryKeyColumns;
        /**
         * Maps a referenced table name to column names; only the keys are consulted when building
         * DDL, where they decide whether a reference becomes a table-level FOREIGN KEY clause.
         */
        private Map<String, List<String>> foreignKeyColumns;
        
        public Table(String tableName, String... primaryKeyColumnName) {
            this.tableName = tableName;
            // Zero names gives an empty list; a name that matches no added column is never written
            // into the DDL.
            this.primaryKeyColumns = Lists.newArrayList(primaryKeyColumnName);
            this.tableColumns = Maps.newHashMap();
            this.foreignKeyColumns = Maps.newHashMap();
        }

        //***********************************
        // Getters
        //***********************************
        public String getTableName() {
            return tableName;
        }
        
        public List<String> getPrimaryKeyColumn() {
            return primaryKeyColumns;
        }
        
        //***********************************
        // Operations
        //***********************************
        public void addColumn(Integer schemaVersion, TableColumn column) {
            // Adding to a version that already has columns appends; otherwise a new list is
            // started for that version.
            if (tableColumns.get(schemaVersion) != null) {
                tableColumns.get(schemaVersion).add(column);
            } else {
                tableColumns.put(schemaVersion, Lists.newArrayList(column));
            }
        }

        public void addColumns(Integer schemaVersion, List<TableColumn> columns) {
            if (tableColumns.get(schemaVersion) != null) {
                tableColumns.get(schemaVersion).addAll(columns);
            } else {
                // The caller's list object itself is stored, so later addColumn calls for this
                // version append to that same list.
                tableColumns.put(schemaVersion, columns);
            }
        }

        public void addForeignKeyColumnsForTable(String table, String... columnNames) {
            // A second call for the same table replaces the earlier column list.
            this.foreignKeyColumns.put(table, Lists.newArrayList(columnNames));
        }

        public List<TableColumn> getColumnsByVersion(Integer schemaVersion) {
            // Returns null when nothing was added for that version.
            return tableColumns.get(schemaVersion);
        }

        public List<TableColumn> getAllColumns() {
            List<TableColumn> columns = Lists.newArrayList();

            // Versions are concatenated in the map's iteration order; within a version the added
            // order is kept.
            for (List<TableColumn> cols : tableColumns.values()) {
                columns.addAll(cols);
            }

            return columns;
        }

        public String getCreateTableDDLString() {
            StringBuffer body = null;
            StringBuffer columns = new StringBuffer();

            // The clause starts with ", " so it can follow the column list directly.
            StringBuffer primaryKey = new StringBuffer(", ");
            // Set to false when a listed primary key column is autoincrement, and the table-level
            // clause is then left out.
            boolean isPrimaryKeyBuilt = true;

            primaryKey.append(DATABASE_TOKEN_PRIMARY_KEY);
            primaryKey.append(" (");

            Map<String, List<TableColumn>> includeReferences = Maps.newHashMap();

            StringBuffer constraints = new StringBuffer("");

            for (TableColumn column : getAllColumns()) {
                boolean addedReference = false;

                // A reference goes to the table-level constraints only when its target table was
                // registered with addForeignKeyColumnsForTable; references are grouped by target
                // table so one FOREIGN KEY clause lists all their columns.
                if (column.referencesTableColumn() && foreignKeyColumns.containsKey(column.referencesTable)) {
                    if (includeReferences.get(column.referencesTable) != null) {
                        includeReferences.get(column.referencesTable).add(column);
                    } else {
                        includeReferences.put(column.referencesTable, Lists.newArrayList(column));
                    }

                    // False tells toDDLString not to write the inline REFERENCES clause, because
                    // the FOREIGN KEY clause will carry it.
                    addedReference = false;
                } else {
                    // Columns with no reference, or whose target table is not registered, get the
                    // inline form.
                    addedReference = true;
                }

                if (primaryKeyColumns.contains(column.getColumnName())) {
                    primaryKey.append(column.getColumnName());
                    primaryKey.append(", ");

                    if (column.isAutoIncrement()) {
                        isPrimaryKeyBuilt = false;
                    }
                }

                // Each fragment already ends in a space, giving "name TYPE , next"; the final ", "
                // is cut off when the body is assembled.
                columns.append(column.toDDLString(addedReference));
                columns.append(", ");
            }

            // Drops the trailing ", " after the last key name: ", PRIMARY KEY (_id, " becomes ",
            // PRIMARY KEY (_id" before ") " is appended.
            primaryKey.delete(primaryKey.length() - 2, primaryKey.length());

            primaryKey.append(") ");

            // For columns feed_id and cat_id referencing feeds(_id) and feeds(cat) this writes ",
            // FOREIGN KEY(feed_id, cat_id) REFERENCES feeds (_id, cat) ", with both lists in the
            // same column order.
            for (String table : includeReferences.keySet()) {
                constraints.append(", ");
                constraints.append(DATABASE_TOKEN_FOREIGN_KEY);
                constraints.append("(");

                String cols = "";
                String refCols = "";

                for (TableColumn column : includeReferences.get(table)) {
                    cols += column.getColumnName() + ", ";
                    refCols += column.getReferencesColumn() + ", ";
                }

                // Every grouped list holds at least one column, so cutting two characters only
                // removes the trailing ", ".
                constraints.append(cols.substring(0, cols.length() - 2));
                constraints.append(") ");
                constraints.append(DATABASE_TOKEN_REFERENCES);
                constraints.append(" ");
                constraints.append(table);
                constraints.append(" (");
                constraints.append(refCols.substring(0, refCols.length() - 2));
                constraints.append(") ");
            }

            // an autoincrement column already declares the primary key inline
            body = new StringBuffer().append(columns.substring(0, columns.length() - 2))
                                     .append((isPrimaryKeyBuilt) ? primaryKey : "")
                                     .append(constraints);

            // Example: table news with primary key _id, plus an autoincrement INTEGER _id and a
            // non-null TEXT title added for the same version, gives "CREATE TABLE news (_id
            // INTEGER PRIMARY KEY AUTOINCREMENT , title TEXT NOT NULL );".
            return MessageFormat.format(DATABASE_SCRIPT_CREATE_TABLE, getTableName(), body);
        }

        public String getDropTableDDLString() {
            // IF EXISTS lets dropping a table that was never created succeed.
            return MessageFormat.format(DATABASE_SCRIPT_DROP_TABLE, getTableName());
        }
    }

    /**
     * One column definition that renders its own DDL fragment; one constructor covers
     * autoincrement columns without references, the other covers columns that reference another
     * table.
     */
    public static class TableColumn {
        //~ Instance fields ******************************************************

        private String columnName;
        private String columnType;
        private String referencesTable;
        private String referencesColumn;
        private boolean autoIncrement = false;
        private boolean unique = false;
        private boolean nullable = true;

        //~ Constructors *********************************************************

        public TableColumn(String columnName, String columnType, boolean autoIncrement, boolean unique,
            boolean nullable) {
            this.columnName = columnName;
            this.columnType = columnType;
            // This form has no reference, so referencesTableColumn returns false.
            this.referencesTable = null;
            this.referencesColumn = null;
            this.autoIncrement = autoIncrement;
            this.unique = unique;
            this.nullable = nullable;
        }

        public TableColumn(String columnName, String columnType, String referencesTable, String referencesColumn,
            boolean unique, boolean nullable) {
            this.columnName = columnName;
            this.columnType = columnType;
            this.referencesTable = referencesTable;
            this.referencesColumn = referencesColumn;
            // A referencing column is never autoincrement, so toDDLString takes its constraint
            // branch.
            this.autoIncrement = false;
            this.unique = unique;
            this.nullable = nullable;
        }

        //~ Methods **************************************************************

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

        public boolean referencesTableColumn() {
            // Both table and column must be non-empty; an empty string counts the same as null.
            return (!TextUtils.isEmpty(referencesTable)) && (!TextUtils.isEmpty(referencesColumn));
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
         * isShorthand true allows the inline "REFERENCES table(column)" form; false omits it
         * because a table-level FOREIGN KEY is written instead.
         */
        public String toDDLString(boolean isShorthand) {
            StringBuffer ddl = new StringBuffer();

            ddl.append(columnName).append(" ").append(columnType).append(" ");

            // An autoincrement column gets only PRIMARY KEY AUTOINCREMENT; its nullable and unique
            // flags and any reference are not written.
            if (autoIncrement) {
                ddl.append(DATABASE_TOKEN_PRIMARY_KEY).append(" ")
                   .append(DATABASE_TOKEN_AUTOINCREMENT)
                   .append(" ");
            } else {
                if (!nullable) {
                    ddl.append(DATABASE_TOKEN_NOT_NULL).append(" ");
                }

                if (unique) {
                    ddl.append(DATABASE_TOKEN_UNIQUE).append(" ");
                }

                if (!isShorthand) {
                    return ddl.toString();
                }

                // Example: non-null INTEGER feed_id referencing feeds._id gives "feed_id INTEGER
                // NOT NULL REFERENCES feeds(_id) ".
                if (referencesTableColumn()) {
                    ddl.append(DATABASE_TOKEN_REFERENCES).append(" ").append(referencesTable).append("(")
                       .append(referencesColumn)
                       .append(") ");
                }
            }

            return ddl.toString();
        }
    }
}
