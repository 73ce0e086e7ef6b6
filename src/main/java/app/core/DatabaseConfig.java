/*
 * Holds a database's name, description, schema version and the callback that creates or upgrades
 * its schema. Values are set once in the constructor and only read afterward.
 */
package app.core;

public class DatabaseConfig
{
  private String name = "";
  private String description = "";
  private int version = 1;
  private SqlSchemaCallback callback = null;
  
  public DatabaseConfig(String name, String description, int version, SqlSchemaCallback callback)
  {
    // These assignments replace the field defaults, so a null argument is stored as null.
    this.name = name;
    this.description = description;
    this.version = version;
    this.callback = callback;
  }
  
  public int getVersion()
  {
    return version;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public SqlSchemaCallback getCallback()
  {
    return callback;
  }
}
