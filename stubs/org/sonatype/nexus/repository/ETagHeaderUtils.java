// Stand-in for the host's ETagHeaderUtils: quotes an entity tag for the ETag header.
package org.sonatype.nexus.repository;

public class ETagHeaderUtils
{
  public static String quote(final String etag) {
    return "\"" + etag + "\"";
  }
}
