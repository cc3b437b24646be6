/*
 * Reports whether a database import or export succeeded or failed.
 */
package com.Dorvadex.Shared.DAL;

public interface IOnDBImportExportCompleteListener
{
  public void onSucceeded();
  public void onFailed();
}
