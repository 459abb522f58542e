/*
 * Maps a small integer index to a typed configuration value read through the measurement flag
 * objects. Each public constant wraps one index, and getValue switches on it: it calls get on a
 * provider object, asks a flag factory for a flag built from an int, a key and a default, and
 * returns that flag's current value. Long values come back as Long or narrowed to Integer, and the
 * others as String or Boolean. Instances hold only their index, so each getValue call goes back to
 * the flag objects and keeps nothing.
 */
package app.core;

import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.n4_2;
import com.google.android.gms.internal.measurement.p4_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.android.gms.internal.measurement.z3_2;
import java.util.List;

/**
 * The return type of getValue is Object, so a caller must cast to what its case produces: Long,
 * Integer, String or Boolean. Casting the result of UPLOAD_RETRY_COUNT to Long fails, because that
 * case boxes an int.
 */
public final class ConfigFlag implements ValueSource {

  /**
   * Each constant's number must equal a case label in getValue. Renumbering one constant without
   * moving its case makes it read another flag.
   */
  public static final ConfigFlag UPLOAD_BACKOFF_PERIOD = new ConfigFlag(0);

  public static final ConfigFlag UPLOAD_INTERVAL = new ConfigFlag(1);

  public static final ConfigFlag DEBUG_UPLOAD_INTERVAL = new ConfigFlag(2);

  public static final ConfigFlag ALARM_MINIMUM_INTERVAL = new ConfigFlag(3);

  public static final ConfigFlag REFRESH_BLACKLISTED_CONFIG_INTERVAL = new ConfigFlag(4);

  public static final ConfigFlag CONFIG_URL_SCHEME = new ConfigFlag(5);

  public static final ConfigFlag UPLOAD_RETRY_COUNT = new ConfigFlag(6);

  public static final ConfigFlag GOOGLE_SIGNAL_MAX_QUEUE_TIME = new ConfigFlag(7);

  public static final ConfigFlag FILTER_RESULT_MAX_COUNT = new ConfigFlag(8);

  public static final ConfigFlag RECONNECT_MILLIS = new ConfigFlag(9);

  public static final ConfigFlag TEST_STRING_FLAG = new ConfigFlag(10);

  public static final ConfigFlag TEST_LONG_FLAG = new ConfigFlag(11);

  public static final ConfigFlag TEST_INT_FLAG = new ConfigFlag(12);

  public static final ConfigFlag EXPERIMENT_MAX_IDS = new ConfigFlag(13);

  public static final ConfigFlag MAX_EVENT_PARAMETER_VALUE_LENGTH = new ConfigFlag(14);

  public static final ConfigFlag ATTRIBUTION_CACHE_TTL = new ConfigFlag(15);

  public static final ConfigFlag UPLOAD_MAX_BUNDLES = new ConfigFlag(16);

  public static final ConfigFlag MAX_DAILY_DCU_REALTIME_EVENTS = new ConfigFlag(17);

  public static final ConfigFlag ATTRIBUTION_URI_AUTHORITY = new ConfigFlag(18);

  public static final ConfigFlag SESSION_ENGAGEMENT_INTERVAL = new ConfigFlag(19);

  public static final ConfigFlag ATTRIBUTION_USER_PROPERTIES = new ConfigFlag(20);

  public static final ConfigFlag ATTRIBUTION_QUERY_PARAMETERS_TO_REMOVE = new ConfigFlag(21);

  public static final ConfigFlag ATTRIBUTION_MAX_QUEUE_TIME = new ConfigFlag(22);

  public static final ConfigFlag ATTRIBUTION_MIN_TIME_AFTER_BOOT = new ConfigFlag(23);

  public static final ConfigFlag MAX_TRIGGER_REGISTRATIONS_PER_DAY = new ConfigFlag(24);

  public static final ConfigFlag NOTIFY_TRIGGER_URIS_ON_BACKGROUNDED = new ConfigFlag(25);

  public static final ConfigFlag DEFAULT_FLAG_VALUES = new ConfigFlag(26);

  public static final ConfigFlag UPLOAD_MAX_BUNDLE_SIZE = new ConfigFlag(27);

  public static final ConfigFlag DEFAULT_BOOLEAN_FLAG = new ConfigFlag(28);

  /**
   * No case label matches 29, so this constant is served by the default branch of getValue.
   */
  public static final ConfigFlag OTHER_BOOLEAN_FLAG = new ConfigFlag(29);
  /**
   * This is the only state an instance has, and getValue uses it to choose its branch. It is
   * final, so an instance always reads the same flag.
   */
  public final int index;

  /**
   * The index is not range checked. new ConfigFlag(42) builds without error and reads the same
   * flag as OTHER_BOOLEAN_FLAG, through the default branch.
   */
  public ConfigFlag(int index) {
    this.index = index;
  }

  // Each case touches the flag registry and the flag provider before reading the flag value.
  @Override
  public final Object getValue() {
    // Every branch returns, so there is no fall-through. Cases 0 to 9 and 13 to 27 use the b3_2
    // and d3_2 pair, cases 10 to 12 use n4_2 and p4_2, and the last two branches use other pairs.
    switch (index) {
      case 0 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // For numeric flags, f takes an int, then the long default, then the key. Here, if the
        // flag has no other value, the result is 43200000.
        return (Long) d3_2.a.f(63, 43200000L, "measurement.upload.backoff_period").get();
      }
      case 1 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(65, 3600000L, "measurement.upload.interval").get();
      }
      case 2 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(9, 1000L, "measurement.upload.debug_upload_interval").get();
      }
      case 3 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(27, 60000L, "measurement.alarm_manager.minimum_interval").get();
      }
      case 4 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(34, 604800000L,
            "measurement.upload.refresh_blacklisted_config_interval").get();
      }
      case 5 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // For string flags, i takes the int, then the key, then the default, which is a different
        // order from f. Swapping the last two arguments would use "https" as the key.
        return (String) d3_2.a.i(8, "measurement.config.url_scheme", "https").get();
      }
      case 6 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // The stored value is a long, but it is narrowed with an int cast and boxed as Integer.
        // The default 6L gives 6. A stored 4294967302L keeps only its low 32 bits and also gives
        // 6.
        return (int) ((Long) d3_2.a.f(76, 6L, "measurement.upload.retry_count").get()).longValue();
      }
      case 7 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(15, 605000L,
            "measurement.upload.google_signal_max_queue_time").get();
      }
      case 8 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (int) ((Long) d3_2.a.f(22, 200L,
            "measurement.audience.filter_result_max_count").get()).longValue();
      }
      case 9 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(38, 1000L, "measurement.service_client.reconnect_millis").get();
      }
      case 10 -> {
        List flags = FlagRegistry.FLAGS;
        n4_2.z.get();
        // The three test flags use their own provider and factory, and their defaults differ from
        // each other: "---", -1 and -2.
        return (String) p4_2.a.i(5, "measurement.test.string_flag", "---").get();
      }
      case 11 -> {
        List flags = FlagRegistry.FLAGS;
        n4_2.z.get();
        return (Long) p4_2.a.f(4, -1L, "measurement.test.long_flag").get();
      }
      case 12 -> {
        List flags = FlagRegistry.FLAGS;
        n4_2.z.get();
        // Narrowing keeps the sign, so the default -2L becomes the Integer -2.
        return (int) ((Long) p4_2.a.f(3, -2L, "measurement.test.int_flag").get()).longValue();
      }
      case 13 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (int) ((Long) d3_2.a.f(21, 50L, "measurement.experiment.max_ids").get()).longValue();
      }
      case 14 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (int) ((Long) d3_2.a.f(19, 500L,
            "measurement.upload.max_event_parameter_value_length").get()).longValue();
      }
      case 15 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(61, 604800000L, "measurement.sdk.attribution.cache.ttl").get();
      }
      case 16 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (int) ((Long) d3_2.a.f(67, 100L, "measurement.upload.max_bundles").get()).longValue();
      }
      case 17 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // With its default of 1, this case returns the Integer 1.
        return (int) ((Long) d3_2.a.f(18, 1L,
            "measurement.dma_consent.max_daily_dcu_realtime_events").get()).longValue();
      }
      case 18 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (String) d3_2.a.i(56, "measurement.rb.attribution.uri_authority",
            "google-analytics.com").get();
      }
      case 19 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(12, 3600000L, "measurement.session.engagement_interval").get();
      }
      case 20 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (String) d3_2.a.i(80, "measurement.rb.attribution.user_properties",
            "_npa,npa|_fot,fot").get();
      }
      case 21 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // This string flag follows the same i pattern, with the default given as the last
        // argument.
        return (String) d3_2.a.i(59, "measurement.rb.attribution.query_parameters_to_remove",
            "").get();
      }
      case 22 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Long) d3_2.a.f(57, 864000000L, "measurement.rb.attribution.max_queue_time").get();
      }
      case 23 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // The key names seconds, and the value is returned as an int in whatever unit is stored,
        // with no conversion. The default of 90 comes back as 90.
        return (int) ((Long) d3_2.a.f(55, 90L,
            "measurement.rb.attribution.client.min_time_after_boot_seconds").get()).longValue();
      }
      case 24 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (int) ((Long) d3_2.a.f(24, 1000L,
            "measurement.rb.max_trigger_registrations_per_day").get()).longValue();
      }
      case 25 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        // For boolean flags, b takes the int, then the key, then the default, which is true for
        // both cases that use it.
        return (Boolean) d3_2.a.b(31,
            "measurement.config.notify_trigger_uris_on_backgrounded", true).get();
      }
      case 26 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (Boolean) d3_2.a.b(10, "measurement.config.default_flag_values", true).get();
      }
      case 27 -> {
        List flags = FlagRegistry.FLAGS;
        b3_2.z.get();
        return (int) ((Long) d3_2.a.f(66, 65536L,
            "measurement.upload.max_bundle_size").get()).longValue();
      }
      case 28 -> {
        List flags = FlagRegistry.FLAGS;
        // This case does not build a flag from a key and a default. It calls get on a field
        // reached through x3_2.z.c, then returns the value of z3_2.a directly.
        x3_2.z.c.get();
        return (Boolean) z3_2.a.get();
      }
      // This branch handles 29 and also any index outside 0 to 28, negative ones included. It
      // reads through g4_2 and i4_2 the same way case 28 does.
      default -> {
        List flags = FlagRegistry.FLAGS;
        g4_2.z.c.get();
        return (Boolean) i4_2.a.get();
      }
    }
  }
}
