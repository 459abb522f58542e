/*
 * Maps each of thirty fixed index constants to one configuration lookup and returns the result as
 * an Object. The static instances carry indexes 0 through 29, and value() switches on the stored
 * index. Most branches fetch a module from b3_2.z, then call a method on d3_2.a with a number, a
 * key string and a second value, and call get() on what comes back. Results of f are cast to Long,
 * results of i to String and results of b to Boolean. A few branches read p4_2.a, z3_2 or o5_2
 * instead, and case 12 builds and caches its entry by hand.
 */
package app.core;

import com.google.android.gms.internal.measurement.ad_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.c6_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.l6_2;
import com.google.android.gms.internal.measurement.m5_2;
import com.google.android.gms.internal.measurement.n4_2;
import com.google.android.gms.internal.measurement.n5_2;
import com.google.android.gms.internal.measurement.o5_2;
import com.google.android.gms.internal.measurement.p4_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.android.gms.internal.measurement.xc_2;
import com.google.android.gms.internal.measurement.y3_2;
import com.google.android.gms.internal.measurement.z3_2;

import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import source.FlagDataSource;

/**
 * An instance holds only an index and no value of its own, so value() repeats the lookup on every
 * call.
 */
public final class FlagSpec implements Flag {

    /**
     * Each constant's number must match its case in value(). For example, uploadWindowInterval is
     * index 0, which reads measurement.upload.window_interval.
     */
    public static final FlagSpec uploadWindowInterval = new FlagSpec(0);
    public static final FlagSpec realtimeUploadInterval = new FlagSpec(1);
    public static final FlagSpec minimumUploadDelay = new FlagSpec(2);
    public static final FlagSpec staleDataDeletionInterval = new FlagSpec(3);
    public static final FlagSpec initialUploadDelayTime = new FlagSpec(4);
    public static final FlagSpec uploadRetryTime = new FlagSpec(5);
    public static final FlagSpec maxUploadQueueTime = new FlagSpec(6);
    public static final FlagSpec maxCurrencyTracked = new FlagSpec(7);
    public static final FlagSpec idleDisconnectMillis = new FlagSpec(8);
    public static final FlagSpec testBooleanFlag = new FlagSpec(9);
    public static final FlagSpec urlAuthority = new FlagSpec(10);
    public static final FlagSpec cachedLongFlag = new FlagSpec(11);
    public static final FlagSpec doubleFlag = new FlagSpec(12);
    public static final FlagSpec maxItemScopedCustomParameters = new FlagSpec(13);
    public static final FlagSpec maxBundlesPerIteration = new FlagSpec(14);
    public static final FlagSpec appInstanceIdTtl = new FlagSpec(15);
    public static final FlagSpec minAdServicesVersion = new FlagSpec(16);
    public static final FlagSpec attributionUriScheme = new FlagSpec(17);
    public static final FlagSpec attributionUriPath = new FlagSpec(18);
    public static final FlagSpec attributionAppAllowlist = new FlagSpec(19);
    public static final FlagSpec attributionEventParams = new FlagSpec(20);
    public static final FlagSpec maxUploadBatchSize = new FlagSpec(21);
    public static final FlagSpec maxAttributionRetryDelaySeconds = new FlagSpec(22);
    public static final FlagSpec maxTriggerUrisQueriedAtOnce = new FlagSpec(23);
    public static final FlagSpec bundleForAllAppsOnBackgrounded = new FlagSpec(24);
    public static final FlagSpec notifyAppDelayMillis = new FlagSpec(25);
    public static final FlagSpec fixedLongFlag = new FlagSpec(26);
    public static final FlagSpec consentFlagA = new FlagSpec(27);
    public static final FlagSpec consentFlagB = new FlagSpec(28);
    public static final FlagSpec defaultFlag = new FlagSpec(29);

    /**
     * Set once at construction and never changed. value() branches on it, and any index outside
     * 0–28 lands in the default branch.
     */
    public final int index;

    /**
     * There is no range check, so new FlagSpec(99) behaves exactly like defaultFlag.
     */
    public FlagSpec(int index) {
        this.index = index;
    }

    @Override
    public final Object value() {
        // Every branch first fetches a module and calls getClass() on it. That call throws
        // NullPointerException if the supplier returned null, and it happens before any static
        // member is read.
        switch (index) {
            case 0: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                // Passes 79, 3600000L and the key to f, then casts the result of get() to Long and
                // returns it as is.
                return (Long) d3_2.a.f(79, 3600000L, "measurement.upload.window_interval").get();
            }
            case 1: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(33, 10000L, "measurement.upload.realtime_upload_interval").get();
            }
            case 2: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(28, 500L, "measurement.upload.minimum_delay").get();
            }
            case 3: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(53, 86400000L, "measurement.upload.stale_data_deletion_interval").get();
            }
            case 4: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(64, 15000L, "measurement.upload.initial_upload_delay_time").get();
            }
            case 5: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(77, 1800000L, "measurement.upload.retry_time").get();
            }
            case 6: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(73, 518400000L, "measurement.upload.max_queue_time").get();
            }
            case 7: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                // The Long is narrowed with (int), so the caller receives an Integer rather than a
                // Long. A stored 4 comes back as Integer 4, but 4294967300 would come back as 4,
                // because the cast keeps only the low 32 bits.
                return (int) ((Long) d3_2.a.f(17, 4L, "measurement.lifetimevalue.max_currency_tracked").get()).longValue();
            }
            case 8: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(36, 5000L, "measurement.service_client.idle_disconnect_millis").get();
            }
            case 9: {
                List flags = FeatureFlags.registry;
                p4_2 module = (p4_2) n4_2.z.get();
                module.getClass();
                // Reads through p4_2 rather than d3_2 and uses b, which takes the key before the
                // boolean; f takes the key last.
                return (Boolean) p4_2.a.b(0, "measurement.test.boolean_flag", false).get();
            }
            case 10: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                // String lookups call i with the key before the second string and cast the result
                // to String.
                return (String) d3_2.a.i(7, "measurement.config.url_authority", "app-measurement.com").get();
            }
            case 11: {
                List flags = FeatureFlags.registry;
                p4_2 module = (p4_2) n4_2.z.get();
                module.getClass();
                // Uses the same p4_2 set as case 9, and the Long is returned without narrowing.
                return (Long) p4_2.a.f(1, -1L, "measurement.test.cached_long_flag").get();
            }
            case 12: {
                List flags = FeatureFlags.registry;
                p4_2 module = (p4_2) n4_2.z.get();
                module.getClass();
                // Unlike the other branches, this one builds its entry directly. Slot 2 of the
                // AtomicReferenceArray in flagSet.z holds this flag's ad_2 once it has been
                // created, and later calls reuse it.
                c6_2 flagSet = p4_2.a;
                AtomicReferenceArray cache = (AtomicReferenceArray) flagSet.z;
                // A non-null slot means an earlier call already published the holder, so no new
                // xc_2 is built.
                ad_2 holder = (ad_2) cache.get(2);
                if (holder == null) {
                    // Lazily create the flag and publish it into slot 2; if another thread won, use its instance.
                    l6_2 provider = (l6_2) flagSet.A;
                    // The data source for the new xc_2 comes from the z field of the l6_2 held in
                    // flagSet.A.
                    FlagDataSource dataSource = (FlagDataSource) provider.z;
                    holder = new xc_2("measurement.test.double_flag", dataSource);
                    // The loop retries compareAndSet only while the slot is still null. Once
                    // another thread has stored its holder, compareAndSet fails, the loop exits
                    // and this thread's xc_2 is dropped.
                    do {
                        if (cache.compareAndSet(2, null, holder)) {
                            // The thread whose compareAndSet succeeds returns from its own holder
                            // here and skips the re-read below.
                            return (Double) holder.get();
                        }
                    } while (cache.get(2) == null);
                    // Re-reading the slot gives this call the same holder the winning thread
                    // stored; getClass() then throws if the slot is somehow null.
                    holder = (ad_2) cache.get(2);
                    holder.getClass();
                }
                return (Double) holder.get();
            }
            case 13: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (int) ((Long) d3_2.a.f(23, 27L, "measurement.upload.max_item_scoped_custom_parameters").get()).longValue();
            }
            case 14: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (int) ((Long) d3_2.a.f(3, 100L, "measurement.max_bundles_per_iteration").get()).longValue();
            }
            case 15: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (Long) d3_2.a.f(62, 7200000L, "measurement.redaction.app_instance_id.ttl").get();
            }
            case 16: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (int) ((Long) d3_2.a.f(26, 7L, "measurement.rb.attribution.client.min_ad_services_version").get()).longValue();
            }
            case 17: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (String) d3_2.a.i(60, "measurement.rb.attribution.uri_scheme", "https").get();
            }
            case 18: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (String) d3_2.a.i(58, "measurement.rb.attribution.uri_path", "privacy-sandbox/register-app-conversion").get();
            }
            case 19: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (String) d3_2.a.i(32, "measurement.rb.attribution.app_allowlist", "").get();
            }
            case 20: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (String) d3_2.a.i(13, "measurement.rb.attribution.event_params", "value|currency").get();
            }
            case 21: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (int) ((Long) d3_2.a.f(75, 65536L, "measurement.upload.max_batch_size").get()).longValue();
            }
            case 22: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (int) ((Long) d3_2.a.f(54, 16L, "measurement.rb.attribution.max_retry_delay_seconds").get()).longValue();
            }
            case 23: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                // Passes 0L. The narrowed Integer is not checked here, so a zero result reaches
                // the caller as 0.
                return (int) ((Long) d3_2.a.f(25, 0L, "measurement.rb.attribution.max_trigger_uris_queried_at_once").get()).longValue();
            }
            case 24: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                // This is the only b lookup on d3_2, and it passes true after the key, whereas
                // case 9 passes false.
                return (Boolean) d3_2.a.b(2, "measurement.config.bundle_for_all_apps_on_backgrounded", true).get();
            }
            case 25: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                return (int) ((Long) d3_2.a.f(30, 3000L, "measurement.rb.attribution.notify_app_delay_millis").get()).longValue();
            }
            case 26: {
                List flags = FeatureFlags.registry;
                d3_2 module = (d3_2) b3_2.z.get();
                module.getClass();
                // The key here is a bare numeric string rather than a dotted name. It is passed
                // unchanged with 3600000L.
                return (Long) d3_2.a.f(11, 3600000L, "45769094").get();
            }
            case 27: {
                List flags = FeatureFlags.registry;
                // Cases 27 and 28 fetch their module through x3_2.z.c and cast it through y3_2 to
                // z3_2. They then call get() on the static member b or c of z3_2, passing no key
                // or second value here.
                z3_2 module = (z3_2) (y3_2) x3_2.z.c.get();
                module.getClass();
                return (Boolean) z3_2.b.get();
            }
            case 28: {
                List flags = FeatureFlags.registry;
                z3_2 module = (z3_2) (y3_2) x3_2.z.c.get();
                module.getClass();
                return (Boolean) z3_2.c.get();
            }
            // Handles index 29 and every other index outside 0–28 by reading o5_2.a after fetching
            // the module from m5_2.z.c.
            default: {
                List flags = FeatureFlags.registry;
                o5_2 module = (o5_2) (n5_2) m5_2.z.c.get();
                module.getClass();
                return (Boolean) o5_2.a.get();
            }
        }
    }
}
