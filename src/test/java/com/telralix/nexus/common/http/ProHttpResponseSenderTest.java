/*
 * Checks which sender Spring picks for each edition and how the pro sender answers requests.
 * HostExample.sender() scans the http package, so it should yield ProHttpResponseSender under
 * nexus.edition=pro and the plain DefaultHttpResponseSender otherwise. Each test serves the same
 * temporary folder through Jetty and sends real requests with the JDK HttpClient. The edition
 * property is set inside a test and cleared after each one, so the order of the tests does not
 * matter.
 */
package com.telralix.nexus.common.http;

import com.google.common.hash.Hashing;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import host.HostExample;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.repository.httpbridge.internal.DefaultHttpResponseSender;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ProHttpResponseSenderTest
{
  /**
   * A request for /a/x.jar is expected to redirect to this base plus x.jar, so only the last path
   * segment is appended, not the whole path.
   */
  private static final String EXTERNAL_URL = "http://localhost/store/";

  @TempDir
  static Path folder;

  private final HttpClient client = HttpClient.newHttpClient();

  @BeforeAll
  static void writeFile() throws Exception {
    // Writes a/x.jar with the body "body" and a fixed modification time, so the ETag and
    // Last-Modified values asserted below are known in advance.
    Files.setLastModifiedTime(Files.writeString(Files.createDirectory(folder.resolve("a")).resolve("x.jar"), "body"),
        FileTime.from(Instant.parse("2026-12-07T10:15:30Z")));
  }

  @AfterEach
  void clearEdition() {
    // Without this, the pro setting from the first test would make the second test's sender the
    // pro one.
    System.clearProperty("nexus.edition");
  }

  @Test
  void proEditionRedirectsGetAndDescribesExternalCopyOnHead() throws Exception {
    System.setProperty("nexus.edition", "pro");
    DefaultHttpResponseSender sender = HostExample.sender();
    assertEquals(ProHttpResponseSender.class, sender.getClass());
    // Port 0 lets Jetty pick a free port, which send() reads back from the first connector.
    Server server = HostExample.serve(folder, 0, EXTERNAL_URL, sender);

    // With an external copy present, a pro GET is expected to answer 302 with an empty body
    // instead of streaming the file.
    HttpResponse<String> get = send(server, "GET", "/a/x.jar");
    assertEquals(302, get.statusCode());
    assertEquals(EXTERNAL_URL + "x.jar", get.headers().firstValue("Location").orElseThrow());
    assertEquals("", get.body());

    // HEAD is expected to describe the external copy. The ETag is the quoted MD5 stored in
    // Content.EXTERNAL_ETAG, not the quoted SHA-1 that HostExample puts on the response, and
    // Last-Modified is the file time in HTTP date form.
    HttpResponse<String> head = send(server, "HEAD", "/a/x.jar");
    assertEquals(200, head.statusCode());
    assertEquals('"' + Hashing.md5().hashString("body", UTF_8).toString() + '"',
        head.headers().firstValue("ETag").orElseThrow());
    assertEquals("Mon, 07 Dec 2026 10:15:30 GMT", head.headers().firstValue("Last-Modified").orElseThrow());
    assertEquals("", head.body());

    // A PUT is expected to fall through to the default sending, which writes the file body, and a
    // missing file keeps HostExample's 404.
    assertEquals("body", send(server, "PUT", "/a/x.jar").body());
    assertEquals(404, send(server, "GET", "/a/missing.jar").statusCode());
    server.stop();

    // With no external URL, Content gives no redirect URL and gets no external attributes, so even
    // a pro GET is expected to stream the body.
    server = HostExample.serve(folder, 0, null, sender);
    assertEquals("body", send(server, "GET", "/a/x.jar").body());
    server.stop();
  }

  @Test
  void otherEditionsKeepTheDefaultSender() throws Exception {
    DefaultHttpResponseSender sender = HostExample.sender();
    assertEquals(DefaultHttpResponseSender.class, sender.getClass());
    Server server = HostExample.serve(folder, 0, EXTERNAL_URL, sender);
    assertEquals("body", send(server, "GET", "/a/x.jar").body());
    server.stop();
  }

  private HttpResponse<String> send(final Server server, final String method, final String path) throws Exception {
    // The connector's local port is the one Jetty actually bound, not the 0 passed to serve.
    URI uri = URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
    return client.send(HttpRequest.newBuilder(uri).method(method, BodyPublishers.noBody()).build(),
        BodyHandlers.ofString());
  }
}
