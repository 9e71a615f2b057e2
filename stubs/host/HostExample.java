// Stand-in for the host program that loads pro-common: starts Felix and the activator, feeds log rollovers
// from its input to the RollingPolicyUploader services, and serves a folder through the sender Spring picks.
package host;

import com.google.common.hash.Hashing;
import com.telralix.nexus.common.ProCommonActivator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Map;

import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.framework.Felix;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.joda.time.DateTime;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.sonatype.nexus.common.log.RollingPolicyUploader;
import org.sonatype.nexus.repository.httpbridge.internal.DefaultHttpResponseSender;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static com.google.common.io.MoreFiles.asByteSource;
import static com.google.common.net.HttpHeaders.ETAG;
import static com.google.common.net.HttpHeaders.LAST_MODIFIED;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.sonatype.nexus.repository.ETagHeaderUtils.quote;
import static org.sonatype.nexus.repository.date.DateTimeUtils.formatDateTime;

public class HostExample
{
  public static void main(final String[] args) throws Exception {
    Framework framework = startFramework();
    BundleContext context = framework.getBundleContext();
    try {
      ProCommonActivator activator = new ProCommonActivator();
      activator.start(context);
      Server server = serve(Path.of(args.length > 0 ? args[0] : "."), Integer.getInteger("host.port", 8080),
          System.getProperty("host.externalUrl"), sender());
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
      for (String line; (line = in.readLine()) != null; ) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 3) {
          rollover(context, words[0], words[1], words[2]);
        }
        else {
          System.err.println("Expected: CONTEXT DATEPATH FILE");
        }
      }
      server.stop();
      activator.stop(context);
    }
    finally {
      framework.stop();
      framework.waitForStop(0);
    }
  }

  public static Framework startFramework() throws Exception {
    Framework framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
        "felix.resolver.parallelism", "1"));
    framework.start();
    return framework;
  }

  public static void rollover(final BundleContext context, final String logContext, final String datePath,
                              final String path) throws InvalidSyntaxException
  {
    for (ServiceReference<RollingPolicyUploader> reference : context.getServiceReferences(RollingPolicyUploader.class, null)) {
      context.getService(reference).rollover(logContext, datePath, path);
    }
  }

  public static DefaultHttpResponseSender sender() {
    AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
    spring.register(DefaultHttpResponseSender.class);
    spring.scan("com.telralix.nexus.common.http");
    spring.refresh();
    return spring.getBean(DefaultHttpResponseSender.class);
  }

  public static Server serve(final Path folder, final int port, @Nullable final String externalUrl,
                             final DefaultHttpResponseSender sender) throws Exception
  {
    Server server = new Server(port);
    server.setHandler(new AbstractHandler()
    {
      @Override
      public void handle(final String target, final org.eclipse.jetty.server.Request baseRequest,
                         final HttpServletRequest request, final HttpServletResponse response)
          throws IOException, ServletException
      {
        baseRequest.setHandled(true);
        sender.send(new Request(request.getMethod(), target), response(folder.resolve(target.substring(1)), externalUrl),
            response);
      }
    });
    server.start();
    return server;
  }

  private static Response response(final Path file, @Nullable final String externalUrl) throws IOException {
    if (!Files.isRegularFile(file)) {
      return new Response(404, null);
    }
    Content content = new Content(file, externalUrl);
    Response response = new Response(200, content);
    OffsetDateTime lastModified = Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC);
    response.getHeaders().put(LAST_MODIFIED, formatDateTime(new DateTime(lastModified.toInstant().toEpochMilli())));
    response.getHeaders().put(ETAG, quote(asByteSource(file).hash(Hashing.sha1()).toString()));
    if (externalUrl != null) {
      content.getAttributes().put(Content.EXTERNAL_ETAG, asByteSource(file).hash(Hashing.md5()).toString());
      content.getAttributes().put(Content.EXTERNAL_LAST_MODIFIED, lastModified);
    }
    return response;
  }
}
