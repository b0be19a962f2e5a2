/*
 * Maps the device locale's country to the suffix of a Google search domain, using a fixed table
 * filled once in the static block. Both public methods share one lookup, so product and book
 * searches always get the same suffix.
 */
package app.history;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the country suffix of the Google search site for the device locale, used as
 * "google." + suffix. Countries not in the table get "com".
 */
public final class LocaleHelper {
  private static final String DEFAULT_DOMAIN = "com";
  /**
   * Keys are upper-case two-letter country codes, and values have no leading dot, e.g. "GB" maps
   * to "co.uk".
   */
  private static final Map<String, String> countryDomains = new HashMap<String, String>();

  static {
    countryDomains.put("GB", "co.uk");
    countryDomains.put("DE", "de");
    countryDomains.put("FR", "fr");
    countryDomains.put("IT", "it");
    countryDomains.put("ES", "es");
    countryDomains.put("JP", "co.jp");
    countryDomains.put("KR", "co.kr");
    countryDomains.put("TW", "com.tw");
    countryDomains.put("AU", "com.au");
    countryDomains.put("CA", "ca");
  }

  private LocaleHelper() {
  }

  public static String getProductSearchDomain(Context context) {
    return getDomain(context);
  }

  public static String getBookSearchDomain(Context context) {
    return getDomain(context);
  }

  private static String getDomain(Context context) {
    Locale locale = context.getResources().getConfiguration().locale;
    // Upper-casing with Locale.ROOT matches the table keys whatever the device's own case rules
    // are. For example, country "de" looks up "DE" and yields "de", while "US" finds no entry and
    // falls back to "com".
    String domain = countryDomains.get(locale.getCountry().toUpperCase(Locale.ROOT));
    return domain != null ? domain : DEFAULT_DOMAIN;
  }
}
