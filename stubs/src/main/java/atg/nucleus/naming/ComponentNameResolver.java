// Stand-in for the host container's class atg.nucleus.naming.ComponentNameResolver: the container is not available here.
package atg.nucleus.naming;

/** Marks a component that resolves names of other components. */
public interface ComponentNameResolver {
}
