package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class e implements Provider {
  private final ComponentRuntime a;
  private final Component b;
  private e(ComponentRuntime runtime, Component component) {
    this.a = runtime;
    this.b = component;
  }
  public static Provider a(ComponentRuntime runtime, Component component){
    return new e(runtime, component);
  }

  @Override
  public final Object get() {
    // Each get() calls back into the runtime with the captured pair; nothing is cached here.
    return b.getFactory().create(new RestrictedComponentContainer(b, a));
  }
}
