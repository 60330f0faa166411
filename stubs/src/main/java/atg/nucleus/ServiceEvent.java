// Stand-in for the host container's class atg.nucleus.ServiceEvent: the container is not available here.
package atg.nucleus;

/** Sent by the Nucleus to a component it starts. */
public class ServiceEvent {

  Object mService;
  Nucleus mNucleus;
  Configuration mServiceConfiguration;

  public ServiceEvent(Object pService, Nucleus pNucleus, Configuration pServiceConfiguration) {
    mService = pService;
    mNucleus = pNucleus;
    mServiceConfiguration = pServiceConfiguration;
  }

  public Object getService() { return mService; }

  public Nucleus getNucleus() { return mNucleus; }

  public Configuration getServiceConfiguration() { return mServiceConfiguration; }
}
