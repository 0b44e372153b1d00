/*
 * Holds the settings read by the analytics manager. Fields that are never set keep their declared
 * defaults, so level and maxRetries read as -1, numbers as 0, flags as false and strings as null.
 * Setters that return this can be chained, as in new Configuration2().setName(n).setVersion(v).
 */
package com.samsung.analytics.config;

public class Configuration2
{
  private Checker checker;
  private int batchSize = 0;
  private boolean collectionEnabled = false;
  private boolean compressed = false;
  private String endpoint;
  private boolean encrypted = false;
  private boolean debugEnabled = false;
  private String hash;
  private int level = -1;
  private int maxRetries = -1;
  private String name;
  private int timeout = 0;
  private String token;
  private boolean uploadEnabled = false;
  private String version;

  public Checker getChecker()
  {
    return this.checker;
  }

  public int getMaxRetries()
  {
    return this.maxRetries;
  }

  public int getBatchSize()
  {
    return this.batchSize;
  }

  public int getLevel()
  {
    return this.level;
  }

  public String getHash()
  {
    return this.hash;
  }

  public String getEndpoint()
  {
    return this.endpoint;
  }

  public String getName()
  {
    return this.name;
  }

  public String getToken()
  {
    return this.token;
  }

  public String getVersion()
  {
    return this.version;
  }

  public boolean isDebugEnabled()
  {
    return this.debugEnabled;
  }

  public boolean isUploadEnabled()
  {
    return this.uploadEnabled;
  }

  public boolean isEncrypted()
  {
    return this.encrypted;
  }

  public boolean isCollectionEnabled()
  {
    return this.collectionEnabled;
  }

  public boolean isCompressed()
  {
    return this.compressed;
  }

  /**
   * Turns collection on and returns this for chaining; no method here turns it off again.
   */
  public Configuration2 enableCollection()
  {
    this.collectionEnabled = true;
    return this;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  /**
   * Unlike the other setters it returns nothing, so it cannot be placed in a chain and must be
   * called as its own statement.
   */
  public void setLevel(int level)
  {
    this.level = level;
  }

  public Configuration2 setChecker(Checker checker)
  {
    this.checker = checker;
    return this;
  }

  public Configuration2 setVersion(String version)
  {
    this.version = version;
    return this;
  }

  public Configuration2 setEndpoint(String endpoint)
  {
    this.endpoint = endpoint;
    return this;
  }

  public Configuration2 setName(String name)
  {
    this.name = name;
    return this;
  }
}
