/*
 * Column kinds and index kinds that describe a table for the schema builder.
 */
package com.Dorvadex.Shared.DAL;

public class DAL_Enums {

  public enum SqliteColumnTypes {
    PrimaryKey, Number, Text, Bool, Date, Enum
  }

  public enum SqliteIndexTypes {
    None, Index, UniqueIndex
  }
}
