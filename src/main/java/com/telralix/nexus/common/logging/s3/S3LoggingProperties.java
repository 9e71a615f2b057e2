package com.telralix.nexus.common.logging.s3;

/**
 * Holds properties for S3 logging configuration.
 */
public class S3LoggingProperties {

  String pathStyleAccessEnabled;
  String loggingThreadCount;
  String bucketName;
  String bucketPrefix;
  String bucketRegion;
  String accessKey;
  String secretKey;
  String sessionToken;
  String s3Endpoint;

  /**
   * False for null or for any text other than "true", in any case.
   */
  public boolean pathStyleAccessEnabled() {
    return Boolean.parseBoolean(pathStyleAccessEnabled);
  }

  /**
   * Throws NumberFormatException for null or non-numeric text. S3SimpleClient.doStart calls this
   * inside its try, so the error is logged and no client is built.
   */
  public int loggingThreadCount() {
    return Integer.parseInt(loggingThreadCount);
  }

  public String bucketName() {
    return bucketName;
  }

  public String bucketPrefix() {
    return bucketPrefix;
  }

  public String bucketRegion() {
    return bucketRegion;
  }

  public String accessKey() {
    return accessKey;
  }

  public String secretKey() {
    return secretKey;
  }

  public String sessionToken() {
    return sessionToken;
  }

  public String s3Endpoint() {
    return s3Endpoint;
  }
}
