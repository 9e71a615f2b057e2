// Stand-in for the host's DefaultHttpResponseSender: writes the response's status and headers, and the
// payload's body except for HEAD.
package org.sonatype.nexus.repository.httpbridge.internal;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;

public class DefaultHttpResponseSender
    extends ComponentSupport
{
  public void send(@Nullable final Request request, final Response response, final HttpServletResponse httpResponse)
      throws ServletException, IOException
  {
    httpResponse.setStatus(response.getStatus());
    response.getHeaders().forEach(httpResponse::setHeader);
    // Unlike the host's sender, this stub sets no Content-Type or Content-Length from the payload;
    // it writes only the status, headers and body.
    Payload payload = response.getPayload();
    if (payload != null && (request == null || !"HEAD".equals(request.getAction()))) {
      try (InputStream in = payload.openInputStream()) {
        in.transferTo(httpResponse.getOutputStream());
      }
    }
  }
}
