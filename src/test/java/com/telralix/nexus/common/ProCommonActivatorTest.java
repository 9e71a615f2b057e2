/*
 * Checks the activator's life cycle against a Felix framework started by HostExample. start is
 * expected to publish the activator as ProCommonActivator.INSTANCE. registerService is expected to
 * make a service findable through a service_name property equal to the implementation's simple
 * class name. stop is expected to remove every such registration and clear INSTANCE again.
 */
package com.telralix.nexus.common;

import host.HostExample;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProCommonActivatorTest
{
  @Test
  void registersServicesByImplementationNameUntilStop() throws Exception {
    Framework framework = HostExample.startFramework();
    BundleContext context = framework.getBundleContext();
    ProCommonActivator activator = new ProCommonActivator();
    activator.start(context);
    assertSame(activator, ProCommonActivator.INSTANCE);

    // Thread implements Runnable, so it can be registered under Runnable.class, and its simple
    // class name, Thread, is the value the filter below matches.
    Runnable service = new Thread();
    activator.registerService(Runnable.class, service);
    assertSame(service, context.getService(
        context.getServiceReferences(Runnable.class, "(service_name=Thread)").iterator().next()));

    activator.stop(context);
    // A null filter lists every Runnable service in the framework, so an empty list means stop
    // left none registered.
    assertTrue(context.getServiceReferences(Runnable.class, null).isEmpty());
    assertNull(ProCommonActivator.INSTANCE);
    framework.stop();
  }
}
