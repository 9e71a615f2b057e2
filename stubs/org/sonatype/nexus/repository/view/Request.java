// Stand-in for the host's Request: the HTTP method (action) and path of a request.
package org.sonatype.nexus.repository.view;

public class Request
{
  private final String action;

  private final String path;

  public Request(final String action, final String path) {
    this.action = action;
    this.path = path;
  }

  public String getAction() {
    return action;
  }

  public String getPath() {
    return path;
  }
}
