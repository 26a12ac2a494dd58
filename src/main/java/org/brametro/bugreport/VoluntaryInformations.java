package org.brametro.bugreport;

/**
 * Informations the user gives of his own will : all of them are optional.
 */
public class VoluntaryInformations
{
  private String name;
  private String email;
  private String comment;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }
}
