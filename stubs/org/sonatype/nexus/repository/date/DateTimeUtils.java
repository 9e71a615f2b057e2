// Stand-in for the host's DateTimeUtils: formats a date as an HTTP date.
package org.sonatype.nexus.repository.date;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils
{
  private static final DateTimeFormatter HTTP_DATE =
      DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US);

  public static String formatDateTime(final DateTime dateTime) {
    return HTTP_DATE.print(dateTime);
  }
}
