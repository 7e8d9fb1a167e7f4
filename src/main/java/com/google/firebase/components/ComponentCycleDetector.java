/*
 * Checks a list of components before they are wired together. It first maps each provided
 * interface, keyed by the interface and a set flag, to the nodes that provide it. It then links
 * each node to every provider of its direct-injection dependencies, storing each link in both
 * directions. Finally it repeatedly removes nodes that nothing depends on. If the number removed
 * differs from the number of components given, the nodes that still hold links on both sides are
 * reported in a DependencyCycleException. The graph is built fresh on each call and no state is
 * kept between calls.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ComponentCycleDetector {
   /**
    * One graph vertex per component. detect fills its two sets in pairs, but the peeling step
    * later removes entries only from the dependents side.
    */
   static final class ComponentNode {
    final Component<?> component;
    // nodes providing what this node depends on
    final Set<ComponentNode> dependencies = new HashSet<>();
    // nodes that depend on this node
    final Set<ComponentNode> dependents = new HashSet<>();

    ComponentNode(Component<?> component) {
      this.component = component;
    }

    /**
     * A node becomes a root during peeling once its last dependent has been removed.
     */
    final boolean isRoot() {
      return dependents.isEmpty();
    }
  }

   // Throws if an interface is provided twice or the dependency graph has a cycle.
   static void detect(List<Component<?>> components) {
    // The capacity is only a hint, since one component can add several keys.
    Map<InterfaceKey, Set<ComponentNode>> interfaceKeySetMap = new HashMap<>(components.size());

    for (Component<?> component : components){
      ComponentNode node = new ComponentNode(component);
      for (Class<?> anInterface : component.getProvidedInterfaces()) {
       // Example: two non-value components that both provide X share the key (X, true) and both
       // join its set; two value components that provide X share (X, false), and the second one
       // throws.
       InterfaceKey interfaceKey = new InterfaceKey(anInterface, !component.isValue());
       if(!interfaceKeySetMap.containsKey(interfaceKey)){
         interfaceKeySetMap.put(interfaceKey, new HashSet<ComponentNode>());
       }

        Set<ComponentNode> itfs = interfaceKeySetMap.get(interfaceKey);
       // A second provider of the same key is accepted only when the key's flag is set (taken from
       // !isValue()); otherwise the second provider throws.
       if(itfs.isEmpty() || interfaceKey.isSet) {
         itfs.add(node);
       } else {
         throw new IllegalArgumentException(
             String.format("Multiple components provide %s.", anInterface));
       }
     }
    }

    // Links are added only after every provider is registered, so a dependency on a component
    // listed later in the list still resolves.
    for(Set<ComponentNode> nodes : interfaceKeySetMap.values()){
      for(ComponentNode node:nodes){
        for(Dependency dependency : node.component.getDependencies()){
          // Only direct-injection dependencies add edges, so other dependency kinds never count
          // toward a cycle.
          if(dependency.isDirectInjection()){
            // The lookup uses the dependency's own set flag, so a set dependency links only to
            // providers registered under the set key, and the same holds the other way round.
            Set<ComponentNode> deps =
                interfaceKeySetMap.get(
                    new InterfaceKey(dependency.getInterface(), dependency.isSet()));
            // A dependency on an interface no component provides adds no edge.
            if(deps != null){
              for(ComponentNode componentNode:deps){
                node.dependencies.add(componentNode);
                componentNode.dependents.add(node);
              }
            }
          }
        }
      }
    }

    // Duplicates are merged here, because a component that provides several interfaces appears
    // under several keys.
    Set<ComponentNode>  nodeSet = new HashSet<>();
    for(Set<ComponentNode> values:interfaceKeySetMap.values()){
      nodeSet.addAll(values);
    }

    // Peel off nodes nothing depends on; anything left over is part of a cycle.
    Set<ComponentNode> roots = getRoots(nodeSet);
    int visitedNodes = 0;
    while(!roots.isEmpty()){
      // Order of removal does not matter; only the count of peeled nodes is used.
      ComponentNode node = roots.iterator().next();
      roots.remove(node);
      visitedNodes++;
      // Removing this node from each dependency's dependents lets that dependency become a root
      // once its last dependent is gone.
      for(ComponentNode dep: node.dependencies){
        dep.dependents.remove(node);
        if(dep.isRoot()){
          // Example: A depends on B and B depends on C. The roots start as {A}; removing A empties
          // B's dependents, so B is added; removing B then adds C. Three nodes are counted.
          roots.add(dep);
        }
      }
    }

    // Every node was peeled off only if no cycle exists; otherwise the leftovers are reported.
    if(visitedNodes == components.size()){
      return;
    }

    List<Component<?>> cyclic = new ArrayList<>();
    for(ComponentNode node:nodeSet){
      // Reported nodes still have a dependent and a dependency left, so they lie on or between
      // cycles.
      if(!node.isRoot() && !node.dependencies.isEmpty()){
        cyclic.add(node.component);
      }
    }

    throw new DependencyCycleException(cyclic);

  }

  // Nodes that no other node depends on.
  private static Set<ComponentNode> getRoots(Set<ComponentNode> nodes){
    // A new set is returned, so removing roots during peeling leaves the caller's node set
    // untouched.
    Set<ComponentNode> nodeSet = new HashSet<>();
    for(ComponentNode node:nodes){
      if(node.isRoot()){
        nodeSet.add(node);
      }
    }
    return nodeSet;
  }
  /**
   * Equality needs both the interface and the flag, so one interface can have a set key and a
   * non-set key that are tracked separately.
   */
  static final class InterfaceKey {
    private final Class<?> type;
    // whether several components may provide this interface
    final boolean isSet;

    InterfaceKey(Class<?> interfaceType, boolean set){
      this.type = interfaceType;
      this.isSet = set;
    }

    @Override
    public final boolean equals(Object other) {
      if(other instanceof InterfaceKey){
        InterfaceKey interfaceKey = (InterfaceKey)other;
        // Two keys match only when both the type and the flag match; an object of any other class
        // never matches.
        return interfaceKey.type.equals(this.type) && interfaceKey.isSet == this.isSet;
      }
      return false;
    }

    @Override
    public final int hashCode() {
      // Mixes the interface hash with the flag, matching equals.
      return (this.type.hashCode() ^ 1000003) * 1000003 ^ Boolean.valueOf(this.isSet).hashCode();
    }
  }

}
