/*
 * Starts and stops this OSGi bundle: start stores the bundle context, publishes this activator
 * through the static INSTANCE and, when S3 logging is enabled, starts an S3 client and an uploader
 * that uses it. While the bundle runs, other code can call registerService, which records each
 * registration so that stop can unregister them all before clearing the list, context and
 * INSTANCE. registerService depends on the list and context that start sets.
 */
package com.telralix.nexus.common;

import com.telralix.nexus.common.logging.s3.S3LoggingProperties;
import com.telralix.nexus.common.logging.s3.S3RollingPolicyUploader;
import com.telralix.nexus.common.logging.s3.S3SimpleClient;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.sonatype.goodies.common.ComponentSupport;

/**
 * Activator for pro-common module.
 */
public class ProCommonActivator
    extends ComponentSupport
    implements BundleActivator
{
  /**
   * Set during start and cleared to null by stop, so it is only usable while the bundle is
   * running.
   */
  public static ProCommonActivator INSTANCE;
  private static final String SERVICE_NAME = "service_name";

  private List<ServiceRegistration<?>> serviceRegistrations;
  private BundleContext bundleContext;

  @Override
  public void start(final BundleContext bundleContext) {
    log.info("Starting pro-common bundle...");
    // A new list on each start, so stop only unregisters services registered since that start.
    serviceRegistrations = new ArrayList<>();
    this.bundleContext = bundleContext;
    setInstance(this);
    if (S3LoggingProperties.enabled()) {
      S3SimpleClient s3Client = new S3SimpleClient(S3LoggingProperties.fromStartupProperties());
      s3Client.start();
      new S3RollingPolicyUploader(s3Client).start();
    }
  }

  @Override
  public void stop(final BundleContext bundleContext) {
    log.info("Stopping pro-common bundle...");
    // Must run before the list is cleared and the context is dropped, because the loop reads both.
    unregisterServices(bundleContext);
    serviceRegistrations.clear();
    this.bundleContext = null;
    clearInstance();
  }

  private static void setInstance(final ProCommonActivator instance) {
    INSTANCE = instance;
  }

  private static void clearInstance() {
    INSTANCE = null;
  }

  public <T> void registerService(final Class<T> tClass, final T service) {
    log.debug("Registering service: {}", service.getClass().getSimpleName());
    Dictionary<String, Object> registrationProps = new Hashtable<>();
    // For example, registering an instance of a class named FooService tags it with
    // service_name=FooService.
    registrationProps.put(SERVICE_NAME, service.getClass().getSimpleName());
    serviceRegistrations.add(bundleContext.registerService(tClass, service, registrationProps));
  }

  private void unregisterServices(BundleContext bundleContext) {
    for (ServiceRegistration<?> serviceRegistration : serviceRegistrations) {
      Object service = bundleContext.getService(serviceRegistration.getReference());
      log.debug("Unregistering service: {}", service.getClass().getSimpleName());
      serviceRegistration.unregister();
    }
  }
}
