// Stand-in for the host's Payload: a closeable body, with a redirect URL only when it has an external copy.
package org.sonatype.nexus.repository.view;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

public interface Payload
    extends Closeable
{
  InputStream openInputStream() throws IOException;

  default Optional<URL> getRedirectUrl(final String action, final String key) {
    return Optional.empty();
  }

  @Override
  default void close() {
  }
}
