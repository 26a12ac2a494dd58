package org.brametro.bugreport;

/**
 * A bug report : the application where the problem happened, the problem
 * itself and what the user chose to tell about himself.
 */
public class BugReport
{
  private Application application;
  private ProblemInformations problemInfos;
  private VoluntaryInformations voluntaryInfos;

  public Application getApplication()
  {
    return application;
  }

  public void setApplication(Application application)
  {
    this.application = application;
  }

  public ProblemInformations getProblemInfos()
  {
    return problemInfos;
  }

  public void setProblemInfos(ProblemInformations problemInfos)
  {
    this.problemInfos = problemInfos;
  }

  public VoluntaryInformations getVoluntaryInfos()
  {
    return voluntaryInfos;
  }

  public void setVoluntaryInfos(VoluntaryInformations voluntaryInfos)
  {
    this.voluntaryInfos = voluntaryInfos;
  }
}
