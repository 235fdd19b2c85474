package app.payment;

import java.util.Collection;

/**
 * Representation of a node in a dependency graph.
 *
 * @param <T> The specific type of the node.
 */
public interface DependencyNode<T> {

  /**
   * Returns a collection of dependencies.
   *
   * @return a collection of dependencies the current node depends on.
   */
  Collection<T> getDependencies();

  /**
   * Adds a dependency to the current node.
   *
   * @param prerequisite A dependency to add to the current node.
   */
  void addDependency(T prerequisite);

  /**
   * Checks if all dependencies are already met.
   *
   * @return True if all dependencies are met.
   */
  boolean areDependenciesMet();
}
