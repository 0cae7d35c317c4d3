/*
 * Base for IDataStore implementations that keeps the connection and URL passed to configure in
 * protected fields for subclasses.
 */
package com.zalnoto.sis.server;

import java.sql.Connection;

abstract class AbstractDataStore
  implements IDataStore
{
  protected Connection mConnection;
  protected String mUrl;


  public void configure(Connection connection, String url)
  {
    mConnection = connection;
    mUrl = url;
  }
}
