package com.telralix.nexus.common.logging;

import javax.annotation.Nullable;

/**
 * Convenience struct to store env or property value and help with fall back
 */
public class NexusStartupProperty
{
  private final String envKey;

  private final String propertyKey;

  private String value;

  public NexusStartupProperty(final String envKey, final String propertyKey) {
    this.envKey = envKey;
    this.propertyKey = propertyKey;
  }

  /**
   * A found value is cached and wins over any later default; the default itself is never cached,
   * so an unset key is looked up again on each call.
   */
  public String get(final String defaultValue) {
    // caching purposes
    if (value != null) {
      return value;
    }
    if (envKey != null && !envKey.isEmpty()) {
      // An environment variable that is set but empty is non-null, so it still takes precedence
      // over the property.
      value = System.getenv(envKey);
    }
    // if env is not defined, fall back to property
    if (value == null && propertyKey != null && !propertyKey.isEmpty()) {
      value = System.getProperty(propertyKey);
    }
    // return the default value if both null { notjust isEmpty() since sysProperties can be "" }
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  public boolean getAsBoolean(final String defaultValue) {
    // Boolean.parseBoolean() returns true only for "true", ignoring case
    return Boolean.parseBoolean(get(defaultValue));
  }

  public int getAsInt(final String defaultValue) {
    // Integer.parseInt(null||"") throws NFE rather than return null
    return Integer.parseInt(get(defaultValue));
  }

  @Nullable
  public String get() {
    return get(null);
  }
}
