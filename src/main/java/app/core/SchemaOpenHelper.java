/*
 * SQLiteOpenHelper that passes database creation and version upgrades on to a SqlSchemaCallback,
 * using the default cursor factory (null).
 */
package app.core;

import android.content.Context;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SchemaOpenHelper extends SQLiteOpenHelper
{
  private SqlSchemaCallback callback;
  
  public SchemaOpenHelper(Context paramContext, String name, int version, SqlSchemaCallback callback)
  {
    super(paramContext, name, null, version);
    this.callback = callback;
  }
  
  public void onCreate(SQLiteDatabase db)
  {
    // With a null callback, creating or upgrading the database runs no schema statements.
    if (this.callback != null) {
      this.callback.onCreate(db);
    }
  }
  
  public synchronized void close()
  {
    super.close();
  }
  
  public void onOpen(SQLiteDatabase db)
  {
    super.onOpen(db);
  }
  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    if (this.callback != null) {
      this.callback.onUpgrade(db, oldVersion, newVersion);
    }
  }
}
