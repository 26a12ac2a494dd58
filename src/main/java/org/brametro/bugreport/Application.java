package org.brametro.bugreport;

/**
 * Name and version of the application that reports a problem.
 */
public class Application
{
  private String name;
  private String version;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }
}
