/*
 * Describes one database table by its name, id column and column list, and leaves subclasses to
 * turn an entity into ContentValues and read one back from a Cursor row.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class EntityTable<T>
{
  public final String tableName;
  public final String idColumn;
  public final String[] columns;
  
  protected EntityTable(String tableName, String idColumn, String[] columns)
  {
    this.tableName = tableName;
    this.idColumn = idColumn;
    this.columns = columns;
  }
  
  public abstract ContentValues toContentValues(T entity);
  
  public abstract T fromCursor(Cursor paramCursor);
}
