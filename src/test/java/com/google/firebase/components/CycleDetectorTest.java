/*
 * Checks that cycle detection accepts a one-way dependency and rejects two components that need
 * each other, naming both.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melvinia.beacon.ManifestProvidersTestRunner;

@RunWith(ManifestProvidersTestRunner.class)
public class CycleDetectorTest {
  interface First {}
  interface Second {}

  /**
   * A component of type that requires needs; its factory is never called here.
   */
  private static <T> Component<T> provides(Class<T> type, Class<?> needs) {
    return Component.builder(type).add(Dependency.required(needs)).factory(c -> null).build();
  }

  @Test
  public void cycleThrowsAndAcyclicListPasses() {
    ComponentCycleDetector.detect(Arrays.asList(provides(First.class, Second.class), Component.builder(Second.class).factory(c -> null).build()));
    try {
      ComponentCycleDetector.detect(Arrays.asList(provides(First.class, Second.class), provides(Second.class, First.class)));
      fail("no cycle reported");
    } catch (DependencyCycleException e) {
      // The cycle First → Second → First lists both components.
      assertEquals(2, e.getComponentsInCycle().size());
    }
  }
}
