/*
 * Checks the S3 log uploader that ProCommonActivator starts from nexus.s3.logging.* system
 * properties. An in-memory jclouds blob store behind S3Proxy plays the S3 endpoint with fixed test
 * credentials, and one Felix framework serves both tests. HostExample.rollover calls every
 * registered RollingPolicyUploader, as a log rollover would. The properties are removed after each
 * test, so one test's settings cannot enable uploads in the other.
 */
package com.telralix.nexus.common.logging.s3;

import com.telralix.nexus.common.ProCommonActivator;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import host.HostExample;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class S3RollingPolicyUploaderTest
{
  private static final String BUCKET = "logs-bucket";

  private static BlobStore blobStore;

  private static S3Proxy s3Proxy;

  private static Framework framework;

  @BeforeAll
  static void startS3() throws Exception {
    // The transient provider keeps blobs in memory, so the bucket starts empty on each run and
    // countBlobs below sees only uploads made here.
    blobStore = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
    blobStore.createContainerInLocation(null, BUCKET);
    // Port 0 in the endpoint lets S3Proxy bind a free port, which getPort returns when the
    // s3Endpoint setting is built.
    s3Proxy = S3Proxy.builder().blobStore(blobStore).endpoint(URI.create("http://127.0.0.1:0"))
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
    s3Proxy.start();
    framework = HostExample.startFramework();
  }

  @AfterAll
  static void stopS3() throws Exception {
    framework.stop();
    s3Proxy.stop();
  }

  @AfterEach
  void clearSettings() {
    System.getProperties().keySet().removeIf(key -> key.toString().startsWith("nexus.s3.logging."));
  }

  @Test
  void uploadsEachRolledOverFileUnderPrefixDatePathAndContext(@TempDir final Path dir) throws Exception {
    set("enabled", "true", "bucketName", BUCKET, "bucketPrefix", "logs", "bucketRegion", "us-east-1",
        "s3Endpoint", "http://127.0.0.1:" + s3Proxy.getPort(), "pathStyleAccessEnabled", "true",
        "accessKey", "access", "secretKey", "secret");
    BundleContext context = framework.getBundleContext();
    ProCommonActivator activator = new ProCommonActivator();
    activator.start(context);
    // Each blob is read right after its rollover call, so the upload is expected to finish before
    // rollover returns. Its key is prefix, then datePath, then the log context, then the file
    // name, as in logs/ + datePath + nexus/ + a.log.
    for (String name : new String[]{"a.log", "b.log"}) {
      HostExample.rollover(context, "nexus/", "2026/12/17/", Files.writeString(dir.resolve(name), name).toString());
      assertEquals(name, new String(blobStore.getBlob(BUCKET, "logs/2026/12/17/nexus/" + name)
          .getPayload().openStream().readAllBytes(), UTF_8));
    }
    // A rollover naming a file that does not exist is expected neither to throw nor to upload,
    // which the count of 2 below confirms.
    HostExample.rollover(context, "nexus/", "2026/12/17/", dir.resolve("gone.log").toString());
    activator.stop(context);
    assertEquals(2, blobStore.countBlobs(BUCKET));
  }

  @Test
  void failsToStartWithoutBucketName() {
    set("enabled", "true");
    // With uploads enabled but no bucket name, start itself is expected to fail with this exact
    // message.
    assertEquals("S3 bucket name is not set", assertThrows(IllegalArgumentException.class,
        () -> new ProCommonActivator().start(framework.getBundleContext())).getMessage());
  }

  private static void set(final String... settings) {
    // Arguments are name, value pairs, and each name gets the nexus.s3.logging. prefix, so
    // "enabled", "true" sets nexus.s3.logging.enabled to true.
    for (int i = 0; i < settings.length; i += 2) {
      System.setProperty("nexus.s3.logging." + settings[i], settings[i + 1]);
    }
  }
}
