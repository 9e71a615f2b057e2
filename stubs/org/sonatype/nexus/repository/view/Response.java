// Stand-in for the host's Response: a status, headers and an optional payload.
package org.sonatype.nexus.repository.view;

import java.util.LinkedHashMap;

import javax.annotation.Nullable;

public class Response
{
  private final int status;

  private final Payload payload;

  private final Headers headers = new Headers();

  public Response(final int status, @Nullable final Payload payload) {
    this.status = status;
    this.payload = payload;
  }

  public int getStatus() {
    return status;
  }

  @Nullable
  public Payload getPayload() {
    return payload;
  }

  public Headers getHeaders() {
    return headers;
  }

  public static class Headers
      extends LinkedHashMap<String, String>
  {
    /**
     * Sets the header whether or not it was there before.
     */
    @Override
    public String replace(final String name, final String value) {
      return put(name, value);
    }
  }
}
