/*
 * Sends repository responses, but for GET and HEAD requests whose payload offers an external
 * redirect URL it takes another path: GET gets a 302 with a Location header and nothing else,
 * while HEAD is sent normally after the Last-Modified and ETag headers are swapped for the
 * external content's values. Every other request, and any case where no URL is found, goes
 * straight to DefaultHttpResponseSender. The payload is closed once sending finishes, through
 * try-with-resources.
 */
package com.telralix.nexus.common.http;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.net.URL;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.sonatype.nexus.repository.httpbridge.internal.DefaultHttpResponseSender;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

import static com.google.common.net.HttpHeaders.ETAG;
import static com.google.common.net.HttpHeaders.LAST_MODIFIED;
import static com.google.common.net.HttpHeaders.LOCATION;
import static javax.servlet.http.HttpServletResponse.SC_FOUND;
import static org.joda.time.DateTimeZone.UTC;
import static org.sonatype.nexus.repository.ETagHeaderUtils.quote;
import static org.sonatype.nexus.repository.date.DateTimeUtils.formatDateTime;
import static org.sonatype.nexus.repository.view.Content.EXTERNAL_ETAG;
import static org.sonatype.nexus.repository.view.Content.EXTERNAL_LAST_MODIFIED;

/**
 * Pro specific HTTP response sender that also attempts to redirect the client to an external location for
 * the content that is being served.
 */
@ConditionalOnEdition(pro = true, cloud = true)
@Component
@Primary
@Singleton
public class ProHttpResponseSender extends DefaultHttpResponseSender {
  private static final Set<String> ALLOWED_METHODS = Set.of("GET", "HEAD");

  @Override
  public void send(@Nullable final Request request, final Response response, final HttpServletResponse httpResponse)
      throws ServletException, IOException
  {
    // A null request maps to an empty action, which is not in ALLOWED_METHODS, so getRedirectUrl
    // is never reached with a null request.
    String action = Optional.ofNullable(request).map(Request::getAction).orElse("");
    try(Payload payload = response.getPayload()) {
      Optional<URL> redirectUrl;
      // The && short-circuits, so the redirect lookup runs only for GET or HEAD, and redirectUrl
      // is read only after the condition has assigned it.
      if (ALLOWED_METHODS.contains(action) && (redirectUrl = getRedirectUrl(payload, request)).isPresent()) {
        if ("GET".equals(action)) {
          // The superclass is not called for GET, so no body or other headers are written and the
          // client is sent to the Location URL.
          httpResponse.setStatus(SC_FOUND);
          httpResponse.setHeader(LOCATION, redirectUrl.get().toString());
        }
        else {
          // The headers must be replaced before super.send, because super.send writes the response
          // headers.
          attachExternalContentHeaders(payload, response);
          super.send(request, response, httpResponse);
        }
      }
      else {
        super.send(request, response, httpResponse);
      }
    }
  }

  /**
   * Only Content payloads carry attributes, so any other payload leaves the headers unchanged.
   * Each header is replaced only when its attribute is set. The OffsetDateTime is turned into
   * epoch milliseconds and then into a UTC Joda DateTime, because that is what formatDateTime
   * takes.
   */
  private void attachExternalContentHeaders(Payload payload, Response response) {
    if (payload instanceof Content content) {

      OffsetDateTime externalLastModified = content.getAttributes()
          .get(EXTERNAL_LAST_MODIFIED, OffsetDateTime.class);

      String externalETag = content.getAttributes()
          .get(EXTERNAL_ETAG, String.class);

      if (externalLastModified != null) {
        response.getHeaders().replace(LAST_MODIFIED, formatDateTime(new DateTime(
            externalLastModified.toInstant().toEpochMilli(), UTC)));
      }
      if (externalETag != null) {
        response.getHeaders().replace(ETAG, quote(externalETag));
      }
    }
  }

  /**
   * The key is the last path segment, so "/a/b/file.jar" gives "file.jar". A path with no '/'
   * gives lastIndexOf -1, which makes the key the whole path. Any exception becomes an empty
   * result, so send falls back to a normal response.
   */
  private Optional<URL> getRedirectUrl(final Payload payload, final Request request) {
    try {
      String action = request.getAction();
      String path = request.getPath();
      String key = path.substring(path.lastIndexOf('/') + 1);
      return Optional.ofNullable(payload).flatMap(p -> p.getRedirectUrl(action, key));
    } catch (Exception e) {
      log.debug("Failed to get redirect URL", e);
      return Optional.empty();
    }
  }
}
