/*
 * Checks the lookup order of NexusStartupProperty, which pairs an environment variable name with a
 * system property name. The variable wins, then the property, then the default passed to get,
 * getAsInt or getAsBoolean. A found value is cached, while a default is not.
 */
package com.telralix.nexus.common.logging;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NexusStartupPropertyTest
{
  @AfterEach
  void clear() {
    System.clearProperty("test.setting");
  }

  @Test
  void environmentWinsOverPropertyWhichWinsOverDefault() {
    System.setProperty("test.setting", "7");
    // PATH is set in the test environment, so its value is expected even though the property holds
    // 7.
    assertEquals(System.getenv("PATH"), new NexusStartupProperty("PATH", "test.setting").get("1"));
    assertEquals(7, new NexusStartupProperty("NO_SUCH_TEST_SETTING", "test.setting").getAsInt("1"));
    System.clearProperty("test.setting");
    assertTrue(new NexusStartupProperty("NO_SUCH_TEST_SETTING", "test.setting").getAsBoolean("TRUE"));
  }

  @Test
  void cachesAFoundValueButNeverTheDefault() {
    NexusStartupProperty setting = new NexusStartupProperty(null, "test.setting");
    // This miss is not cached, so the property set on the next line is still found, and that value
    // is then kept even after the property changes.
    assertNull(setting.get());
    System.setProperty("test.setting", "first");
    assertEquals("first", setting.get("default"));
    System.setProperty("test.setting", "second");
    assertEquals("first", setting.get());
  }
}
