/*
 * Defers building a component until get() is called, then hands the component's factory a
 * RestrictedComponentContainer that wraps the component and the runtime. The static of hides the
 * constructor and returns the plain Provider type.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class ComponentFactoryProvider implements Provider {
  private final ComponentRuntime runtime;
  private final Component component;
  private ComponentFactoryProvider(ComponentRuntime runtime, Component component) {
    this.runtime = runtime;
    this.component = component;
  }
  public static Provider of(ComponentRuntime runtime, Component component){
    return new ComponentFactoryProvider(runtime, component);
  }

  @Override
  public final Object get() {
    // Each get() calls back into the runtime with the captured pair; nothing is cached here.
    return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
  }
}
