// Stand-in for the host's Content: a file payload with attributes, whose external copy, if any, lives at
// an external base URL + key.
package org.sonatype.nexus.repository.view;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Optional;

import javax.annotation.Nullable;

public class Content
    implements Payload
{
  public static final String EXTERNAL_ETAG = "external_etag";

  public static final String EXTERNAL_LAST_MODIFIED = "external_last_modified";

  private final Path file;

  private final String externalUrl;

  private final Attributes attributes = new Attributes();

  public Content(final Path file, @Nullable final String externalUrl) {
    this.file = file;
    this.externalUrl = externalUrl;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return Files.newInputStream(file);
  }

  @Override
  public Optional<URL> getRedirectUrl(final String action, final String key) {
    if (externalUrl == null) {
      return Optional.empty();
    }
    try {
      return Optional.of(new URL(externalUrl + key));
    }
    catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public Attributes getAttributes() {
    return attributes;
  }

  public static class Attributes
      extends HashMap<String, Object>
  {
    public <T> T get(final String key, final Class<T> type) {
      return type.cast(get(key));
    }
  }
}
