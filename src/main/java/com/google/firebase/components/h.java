package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class h {
   static final class a {
    final Component<?> a;
    // nodes providing what this node depends on
    final Set<a> b = new HashSet<>();
    // nodes that depend on this node
    final Set<a> c = new HashSet<>();

    a(Component<?> component) {
      this.a = component;
    }

    final boolean a() {
      return c.isEmpty();
    }
  }

   // Throws if an interface is provided twice or the dependency graph has a cycle.
   static void a(List<Component<?>> components) {
    Map<b, Set<a>> interfaceKeySetMap = new HashMap<>(components.size());

    for (Component<?> component : components){
      a node = new a(component);
      for (Class<?> anInterface : component.getProvidedInterfaces()) {
       b interfaceKey = new b(anInterface, !component.isValue(), (byte)0);
       if(!interfaceKeySetMap.containsKey(interfaceKey)){
         interfaceKeySetMap.put(interfaceKey, new HashSet<a>());
       }

        Set<a> itfs = interfaceKeySetMap.get(interfaceKey);
       // A second provider of the same key is accepted only when the key's flag is set (taken from
       // !isValue()); otherwise the second provider throws.
       if(itfs.isEmpty() || interfaceKey.a) {
         itfs.add(node);
       } else {
         throw new IllegalArgumentException(
             String.format("Multiple components provide %s.", anInterface));
       }
     }
    }

    for(Set<a> nodes : interfaceKeySetMap.values()){
      for(a node:nodes){
        for(Dependency dependency : node.a.getDependencies()){
          // Only direct-injection dependencies add edges, so other dependency kinds never count
          // toward a cycle.
          if(dependency.isDirectInjection()){
            Set<a> deps =
                interfaceKeySetMap.get(
                    new b(dependency.getInterface(), dependency.isSet(), (byte)0));
            // A dependency on an interface no component provides adds no edge.
            if(deps != null){
              for(a componentNode:deps){
                node.b.add(componentNode);
                componentNode.c.add(node);
              }
            }
          }
        }
      }
    }

    Set<a>  nodeSet = new HashSet<>();
    for(Set<a> values:interfaceKeySetMap.values()){
      nodeSet.addAll(values);
    }

    // Peel off nodes nothing depends on; anything left over is part of a cycle.
    Set<a> roots = a(nodeSet);
    int visitedNodes = 0;
    while(!roots.isEmpty()){
      // Order of removal does not matter; only the count of peeled nodes is used.
      a node = roots.iterator().next();
      roots.remove(node);
      visitedNodes++;
      // Removing this node from each dependency's dependents lets that dependency become a root
      // once its last dependent is gone.
      for(a dep: node.b){
        dep.c.remove(node);
        if(dep.a()){
          roots.add(dep);
        }
      }
    }

    // Every node was peeled off only if no cycle exists; otherwise the leftovers are reported.
    if(visitedNodes == components.size()){
      return;
    }

    List<Component<?>> cyclic = new ArrayList<>();
    for(a node:nodeSet){
      // Reported nodes still have a dependent and a dependency left, so they lie on or between
      // cycles.
      if(!node.a() && !node.b.isEmpty()){
        cyclic.add(node.a);
      }
    }

    throw new DependencyCycleException(cyclic);

  }

  // Nodes that no other node depends on.
  private static Set<a> a(Set<a> nodes){
    Set<a> nodeSet = new HashSet<>();
    for(a node:nodes){
      if(node.a()){
        nodeSet.add(node);
      }
    }
    return nodeSet;
  }
  static final class b {
    private final Class<?> b;
    // whether several components may provide this interface
    final boolean a;

    b(Class<?> interfaceType, boolean set, byte unused){
      this(interfaceType, set);
    }

    private b(Class<?> interfaceType, boolean set){
      this.b = interfaceType;
      this.a = set;
    }

    @Override
    public final boolean equals(Object other) {
      if(other instanceof b){
        b interfaceKey = (b)other;
        return interfaceKey.b.equals(this.b) && interfaceKey.a == this.a;
      }
      return false;
    }

    @Override
    public final int hashCode() {
      // Mixes the interface hash with the flag, matching equals.
      return (this.b.hashCode() ^ 1000003) * 1000003 ^ Boolean.valueOf(this.a).hashCode();
    }
  }

}
