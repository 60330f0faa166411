// Stand-in for the host container's class atg.nucleus.Configuration: the container is not available here.
package atg.nucleus;

/** The configuration a component was created from. */
public interface Configuration {

  public String getDescription();
}
