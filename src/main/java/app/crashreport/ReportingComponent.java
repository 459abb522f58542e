/*
 * Bundles several unrelated helpers behind six untyped Object fields, and what each field holds
 * depends on which constructor or factory filled it. The roles are a dependency guard that checks
 * declared Set fields before delegating to the container, a URI builder for package-scoped paths,
 * and a version-sequenced job runner driven by one packed AtomicLong. There is also a crash report
 * sender wired by create(), a map from media period ids to timelines, and a drawable tint lookup.
 * Each instance method casts the fields back to the types its own setup stored, so it only works
 * on an instance built for that role. Static helpers merge log text, custom keys and rollouts into
 * crash events, read streams, and build rating bar drawables and button color lists.
 */
package app.crashreport;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.selbevex.fb.R;

import com.google.firebase.crashlytics.internal.common.AppData;
import callbacks.TaggedCallback;
import combine.TaskCombiner;
import consent.ConsentConfig;
import core.PriorityProvider;
import crash.BlockingDispatcher;
import crash.DataCapture;
import crash.InstallIdProvider;
import crash.InstallIds;
import crash.SessionReport;
import defaults.EmptySets;
import com.google.firebase.inject.Deferred;
import dependencies.DependencyContainer;
import com.google.firebase.components.Qualified;
import dependencies.GuardedPublisher;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.android.datatransport.Encoding;
import events.EventPublisher;
import androidx.core.graphics.ColorUtils;
import com.google.firebase.inject.Provider;
import jobs.VersionedJob;
import log.ReportContinuation;
import com.google.firebase.crashlytics.internal.Logger;
import app.media.MediaUtils;
import metadata.KeyValueStore;
import metadata.LogFileManager;
import metadata.LogStore;
import metadata.RolloutAssignment;
import metadata.RolloutAssignmentData;
import paging.ModeComparator;
import paging.PaginationState;
import report.ApplicationInfo;
import report.CrashReport;
import report.CrashReportBuilder;
import report.CustomAttribute;
import report.EventData;
import report.EventRecord;
import report.EventRecordBuilder;
import report.ExecutionInfo;
import report.LogEntry;
import report.ProcessDetails;
import report.RolloutBuilder;
import report.RolloutList;
import report.RolloutVariant;
import runtime.TransportRuntime;
import serialization.ReportSerializer;
import app.session.MultiServiceHolder;
import session.ReportFileStore;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import tasks.PendingTask;
import tasks.TaskSource;
import text.TokenJoiner;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import transport.ReportQueue;
import transport.ReportSender;
import utils.DigestUtils;
import androidx.appcompat.widget.ThemeUtils;
import widget.DrawableLookup;
import widget.ThemeColors;
import widget.TintFilters;

import com.google.android.gms.internal.ads.h00;
import com.google.android.gms.internal.ads.uc_2;
import com.google.android.gms.internal.ads.wc_2;
import com.google.android.gms.internal.consent_sdk.c7_2;
import com.google.android.gms.internal.consent_sdk.d7;
import com.google.android.gms.internal.consent_sdk.e7_2;
import com.google.android.gms.internal.consent_sdk.z5_2;
import com.google.android.gms.internal.measurement.af;
import com.google.android.gms.internal.measurement.c6_2;
import com.google.android.gms.internal.measurement.mg;
import com.google.android.gms.internal.measurement.nd_2;
import com.google.android.gms.internal.measurement.ng;
import com.google.android.gms.internal.measurement.pe;
import com.google.android.gms.internal.measurement.pf;
import com.google.android.gms.internal.measurement.qf;
import com.google.android.gms.internal.measurement.rf;
import com.google.android.gms.internal.measurement.se;
import com.google.android.gms.internal.measurement.td_2;
import com.google.android.gms.internal.measurement.xf;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public final class ReportingComponent implements d7, DependencyContainer {
    /**
     * The six fields have no fixed type; each constructor or create() decides what goes in them,
     * and every instance method casts them back to what it expects, so changing a field's content
     * for one role can break the methods of that role.
     */
    public Object packageName;
    public Object dependencySet;
    public Object moduleName;
    public Object pendingRef;
    public Object providerSet;
    public Object container;

    /**
     * Stores the six values unchecked; roles such as d() and updateTimelines depend on each slot
     * already holding the type they cast it to.
     */
    public ReportingComponent(Object packageName, Object dependencySet, Object moduleName, Object pendingRef, Object providerSet, Object container) {
        this.packageName = packageName;
        this.dependencySet = dependencySet;
        this.moduleName = moduleName;
        this.pendingRef = pendingRef;
        this.providerSet = providerSet;
        this.container = container;
    }

    /**
     * Leaves every field null; create() fills them in afterwards for the report sending role.
     */
    public ReportingComponent() {
    }

    /**
     * Sets the defaults read by buildUri: "files" becomes the first path segment, "common" the
     * module segment, pendingRef the account read as an Account, an empty relative path, and
     * container the source of transform options.
     */
    public ReportingComponent(Context context) {
        this.dependencySet = "files";
        this.moduleName = "common";
        this.pendingRef = se.b;
        this.providerSet = "";
        this.container = com.google.common.collect.ArrayBackedImmutableList.j();
        com.google.android.gms.internal.measurement.h.e(context != null, "Context cannot be null");
        // The package name becomes the URI authority in buildUri, so it is read only after the
        // null condition on context above.
        this.packageName = context.getPackageName();
    }

    public ReportingComponent(com.google.common.util.concurrent.SequencedJob initialTask) {
        // Worked example: Integer.MIN_VALUE as a long is 0xFFFFFFFF80000000; masking gives
        // 0x80000000 for the low half and shifting gives 0x80000000 for the high half, so the
        // packed value 0x8000000080000000 reads as Integer.MIN_VALUE in both halves.
        long initialVersion = Integer.MIN_VALUE;
        // Upper 32 bits hold the cancelled version, lower 32 bits the latest submitted version.
        this.dependencySet = new AtomicLong(initialVersion & 0xffffffffL | initialVersion << 32);
        // moduleName holds the latest waiter installed by runAfterVersion, and pendingRef holds
        // the tail future that submit chains each new job after.
        this.moduleName = new AtomicReference<>(null);
        this.pendingRef = new AtomicReference<>(null);
        com.google.common.util.concurrent.InlineExecutor executor = com.google.common.util.concurrent.InlineExecutor.INSTANCE;
        // A SerialExecutor over the inline executor, used by submit so chained work runs one step
        // at a time.
        this.providerSet = new com.google.common.util.concurrent.SerialExecutor(executor);
        com.google.common.util.concurrent.TrustedFuture initialFuture = new com.google.common.util.concurrent.SettableResultFuture();
        // container keeps the initial future; runAfterVersion links to it when no task is
        // available, and submit returns it directly once it is done.
        this.container = initialFuture;
        nd_2 pair = new nd_2();
        pair.z = initialTask;
        pair.A = executor;
        // The pair in packageName keeps the initial task and executor, which runAfterVersion reads
        // back from its z and A fields.
        this.packageName = pair;
        initialFuture.b(pair, executor);
    }

    /**
     * Builds the dependency guard: packageName holds the declared direct types, dependencySet the
     * types allowed as providers, providerSet EmptySets.NONE for set providers, and the two
     * strings go into moduleName and pendingRef.
     */
    public ReportingComponent(Set provides, String providerSet, String container) {
        // A null set is treated as no declared dependencies, so every lookup through get then
        // fails the membership check.
        Set referenceDeps = provides == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(provides);
        this.packageName = referenceDeps;
        Map extraDependencies = Collections.EMPTY_MAP;
        this.moduleName = providerSet;
        this.pendingRef = container;
        this.providerSet = EmptySets.NONE;
        // dependencySet is a separate copy of the declared types, so getQualifiedProvider accepts
        // the same types as get and getQualified.
        Set dependencies = new HashSet(referenceDeps);

        Iterator iterator = extraDependencies.values().iterator();
        if (iterator.hasNext()) {
            throw new IllegalArgumentException("Unexpected element: " + iterator.next());
        }

        this.dependencySet = Collections.unmodifiableSet(dependencies);
    }

    /**
     * Logs a "no_ads_fallback" action for the given flow through DigestUtils, using the app id
     * name from AppServices' config; AppServices.instance must already be set, since its fields
     * are read without a null check.
     */
    public static void logNoAdsFallback(Context appContext, String flowType) {
        Bundle params = new Bundle();
        params.putString("action", "no_ads_fallback");
        params.putString("flow", flowType);
        AppServices instance = AppServices.instance;
        DigestUtils analytics = instance.analytics;
        String appIdName = instance.config.appIdName;
        DigestUtils.logEvent(appContext, appIdName, params, new TaggedCallback(analytics, 23, appContext));
    }

    /**
     * Returns a copy of the event with the current log text attached and, when any exist, the
     * merged custom keys and the internal keys placed in its application info.
     * currentSessionId.two supplies the custom keys and currentSessionId.four the internal keys.
     */
    public static EventRecord addLogAndCustomKeys(EventRecord event, LogFileManager reportData, MultiServiceHolder currentSessionId, Map eventTagList) {
        EventRecordBuilder appInfoBuilder = event.toBuilder();
        String log = ((LogStore) reportData.logStore).getLogAsString();
        // With no log text the event keeps whatever log it had; the verbose message is only
        // written when that log level is enabled for the tag.
        if (log != null) {
            appInfoBuilder.log = new LogEntry(log);
        } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", "No log data to include with this event.", (Throwable) null);
        }

        PaginationState customAttributes = (PaginationState) currentSessionId.two;
        Map tagList;
        if (eventTagList.isEmpty()) {
            // With no event-specific keys the global custom keys are used as they are; the copy is
            // taken under the store's lock so a concurrent writer cannot change the map mid-copy.
            KeyValueStore currentValues1 = (KeyValueStore) ((AtomicMarkableReference) customAttributes.reference).getReference();
            synchronized (currentValues1) {
                tagList = Collections.unmodifiableMap(new HashMap(currentValues1.values));
            }
        } else {
            KeyValueStore customAttributesReference = (KeyValueStore) ((AtomicMarkableReference) customAttributes.reference).getReference();
            Map currentValues;
            synchronized (customAttributesReference) {
                currentValues = Collections.unmodifiableMap(new HashMap(customAttributesReference.values));
            }

            // Event keys override global keys of the same name. Once the map holds 64 keys, a new
            // key is skipped and counted, but an existing key is still overwritten. Example: 64
            // global keys plus event keys {x, y, z, and one existing key} updates the existing one
            // and logs "Ignored 3".
            HashMap allAttributes = new HashMap(currentValues);
            int excessAttributeCount = 0;

            for (Map.Entry tag : (Set<Map.Entry>) eventTagList.entrySet()) {
                // The cap check uses the sanitized key, so two raw keys that sanitize to the same
                // string count as one entry.
                String key = KeyValueStore.sanitize(1024, (String) tag.getKey());
                if (allAttributes.size() >= 64 && !allAttributes.containsKey(key)) {
                    ++excessAttributeCount;
                    continue;
                }
                allAttributes.put(key, KeyValueStore.sanitize(1024, (String) tag.getValue()));
            }

            if (excessAttributeCount > 0) {
                Log.w("FirebaseCrashlytics", "Ignored " + excessAttributeCount + " keys when adding event specific keys. Maximum allowable: 1024", (Throwable) null);
            }

            tagList = Collections.unmodifiableMap(allAttributes);
        }

        // Both lists are sorted and made unmodifiable by toSortedAttributes, which throws on a
        // null key or value.
        List customAttributesList = toSortedAttributes(tagList);
        KeyValueStore customAttributesReference = (KeyValueStore) ((AtomicMarkableReference) ((PaginationState) currentSessionId.four).reference).getReference();

        Map localAttributes;
        synchronized (customAttributesReference) {
            localAttributes = Collections.unmodifiableMap(new HashMap(customAttributesReference.values));
        }

        List localAttributesList = toSortedAttributes(localAttributes);
        // The application info is only rebuilt when there is at least one attribute; its other
        // fields (execution, background, current process, processes, UI orientation) are copied
        // unchanged into the new ApplicationInfo.
        if (!customAttributesList.isEmpty() || !localAttributesList.isEmpty()) {
            ApplicationInfo executionInfo = (ApplicationInfo) event.application;
            ExecutionInfo appInfo = executionInfo.execution;
            Boolean background = executionInfo.background;
            ProcessDetails uiOrientation = executionInfo.currentProcess;
            List appInfoBuilder1 = executionInfo.processes;
            int currentIdList = executionInfo.uiOrientation;
            appInfoBuilder.application = new ApplicationInfo(appInfo, customAttributesList, localAttributesList, background, uiOrientation, appInfoBuilder1, currentIdList);
        }

        return appInfoBuilder.build();
    }

    /**
     * Converts the rollout assignments held by currentSessionId.six into report rollouts and
     * attaches them to a copy of the event; with none, the original event is returned unchanged.
     */
    public static EventData addRollouts(EventRecord event, MultiServiceHolder currentSessionId) {
        uc_2 currentRolloutsStateTracker = (uc_2) currentSessionId.six;
        List currentRolloutsState;
        synchronized (currentRolloutsStateTracker) {
            // The snapshot is copied under the tracker's lock, so the loop below works on a stable
            // list even if assignments change meanwhile.
            currentRolloutsState = Collections.unmodifiableList(new ArrayList(currentRolloutsStateTracker.a));
        }

        ArrayList persistedRolloutsState = new ArrayList();

        for (int i = 0; i < currentRolloutsState.size(); ++i) {
            RolloutAssignment rolloutState = (RolloutAssignment) currentRolloutsState.get(i);
            RolloutBuilder builder = new RolloutBuilder();
            RolloutAssignmentData n = (RolloutAssignmentData) rolloutState;
            String rolloutVariant = n.variantId;
            // Each of variantId, rolloutId, parameterKey and parameterValue must be non-null; a
            // single null assignment throws and aborts the whole conversion, so no rollouts are
            // added for that event.
            if (rolloutVariant == null) {
                throw new NullPointerException("Null variantId");
            }

            String rolloutId = n.rolloutId;
            if (rolloutId == null) {
                throw new NullPointerException("Null rolloutId");
            }

            builder.variant = new RolloutVariant(rolloutId, rolloutVariant);

            String parameterKey = n.parameterKey;
            if (parameterKey == null) {
                throw new NullPointerException("Null parameterKey");
            }

            builder.parameterKey = parameterKey;

            String parameterValue = n.parameterValue;
            if (parameterValue == null) {
                throw new NullPointerException("Null parameterValue");
            }

            builder.parameterValue = parameterValue;

            builder.templateVersion = n.templateVersion;
            // Bit 1 in setFlags records that templateVersion was set, since a long field has no
            // null to mark it missing.
            builder.setFlags |= 1;
            persistedRolloutsState.add(builder.build());
        }

        if (persistedRolloutsState.isEmpty()) {
            return event;
        } else {
            EventRecordBuilder updatedEventBuilder = event.toBuilder();
            updatedEventBuilder.rollouts = new RolloutList(persistedRolloutsState);
            return updatedEventBuilder.build();
        }
    }

    /**
     * Linear scan returning true on the first equal element; an empty array gives false, and a
     * null array throws NullPointerException.
     */
    public static boolean contains(int[] possibleValues, int value) {
        int[] values = possibleValues;
        int length = possibleValues.length;

        for (int index = 0; index < length; ++index) {
            int possibleValue = values[index];
            if (possibleValue == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1 and decodes the bytes as UTF-8 only
     * at the end, so a multi-byte character split across chunks still decodes correctly. Closing
     * the buffered stream also closes the given input stream.
     */
    public static String streamToString(InputStream reportInputStream) throws IOException {
        String text;
        try (BufferedInputStream bufferedStream = new BufferedInputStream(reportInputStream); ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = bufferedStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            text = outputStream.toString(StandardCharsets.UTF_8.name());
        }
        return text;
    }

    /**
     * Wires the report sending role: DataCapture goes into packageName, the report file store into
     * dependencySet, the sender into moduleName, the log file manager into pendingRef, the flush
     * holder into providerSet and the install id provider into container. sendReports reads
     * dependencySet, moduleName and container.
     */
    public static ReportingComponent create(Context context, InstallIdProvider currentSessionId, MultiServiceHolder userMetadata, h00 rolloutsState, LogFileManager crashlyticsId, MultiServiceHolder appExitInfoFlushPriority, AppData settingsProvider, com.google.android.gms.internal.consent_sdk.c_2 consentService, PriorityProvider priorityProvider, BlockingDispatcher blockingDispatcher, CrashlyticsWorker backgroundDispatcher) {
        DataCapture reportMetadata = new DataCapture(context, currentSessionId, rolloutsState, settingsProvider, consentService);
        ReportFileStore openSessions = new ReportFileStore(userMetadata, consentService, blockingDispatcher);
        ReportSerializer reportMetadataSerializer = ReportSender.SERIALIZER;
        // TransportRuntime must be initialized with the context before getInstance is called on
        // the next line.
        TransportRuntime.initialize(context);
        com.google.android.gms.ads.nonagon.signalgeneration.g0_2 transport = TransportRuntime.getInstance().newFactory(new CCTDestination(ReportSender.DESTINATION_FIRST_PART, ReportSender.DESTINATION_SECOND_PART)).getTransport("FIREBASE_CRASHLYTICS_REPORT", Encoding.of("json"), ReportSender.REPORT_TRANSFORM);
        // The queue sends through the JSON-encoded "FIREBASE_CRASHLYTICS_REPORT" transport, with
        // the value from consentService.f() and the priority provider.
        ReportQueue consentProvider = new ReportQueue(transport, consentService.f(), priorityProvider);
        ReportSender reportPersistence = new ReportSender(consentProvider);
        ReportingComponent reportingComponent = new ReportingComponent();
        reportingComponent.packageName = reportMetadata;
        reportingComponent.dependencySet = openSessions;
        reportingComponent.moduleName = reportPersistence;
        reportingComponent.pendingRef = crashlyticsId;
        reportingComponent.providerSet = appExitInfoFlushPriority;
        reportingComponent.container = currentSessionId;
        return reportingComponent;
    }

    /**
     * ColorStateList picks the first state set that matches, so the order matters: disabled is
     * checked first, then pressed and focused, and the empty set last as the fallback. Pressed and
     * focused draw the highlight over the base color; with baseColor 0 (fully transparent) the
     * composite is just the highlight color.
     */
    public static ColorStateList createButtonColorStateList(Context context, int baseColor) {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        int colorControlHighlight = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight);
        int colorButtonNormal = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        states[0] = ThemeColors.DISABLED_STATE_SET;
        colors[0] = colorButtonNormal;
        states[1] = ThemeColors.PRESSED_STATE_SET;
        colors[1] = ColorUtils.compositeColors(colorControlHighlight, baseColor);
        states[2] = ThemeColors.FOCUSED_STATE_SET;
        colors[2] = ColorUtils.compositeColors(colorControlHighlight, baseColor);
        states[3] = ThemeColors.EMPTY_STATE_SET;
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    /**
     * Returns the first reported media period matching the playing period's uid and ad position,
     * or previousMediaPeriod when no periods were reported and it matches, else null. window is a
     * scratch Period that getPeriod fills in.
     */
    public static MediaPeriodId findMatchingPeriod(Player player, com.google.common.collect.ArrayBackedImmutableList previousReportedMediaPeriods, MediaPeriodId previousMediaPeriod, Timeline.Period window) {
        androidx.media3.exoplayer.PlayerImpl p = (androidx.media3.exoplayer.PlayerImpl) player;
        Timeline timeline = p.L();
        p.V();
        int currentPeriodIndex;
        if (p.s0.a.isEmpty()) {
            currentPeriodIndex = 0;
        } else {
            androidx.media3.exoplayer.PlayerPlaybackInfo playbackInfo = p.s0;
            currentPeriodIndex = playbackInfo.a.getIndexOfPeriod(playbackInfo.b.periodUid);
        }
        // An empty timeline gives a null uid, and isMatchingPeriod never matches a null uid
        // because it calls equals on the stored id's uid.
        Object playingPeriodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(currentPeriodIndex);
        // When O() (passed on as playingAd) is false and the timeline has periods, the position
        // from J() in microseconds minus the period's positionInWindowUs selects the next ad
        // group; otherwise -1 stands for none.
        int nextAdGroupIndex = !p.O() && !timeline.isEmpty() ? timeline.getPeriod(currentPeriodIndex, window, false).getAdGroupIndexAfterPositionUs(Util.msToUs(p.J()) - window.positionInWindowUs) : -1;

        for (int i = 0; i < previousReportedMediaPeriods.size(); ++i) {
            MediaPeriodId mediaPeriodId = (MediaPeriodId) previousReportedMediaPeriods.get(i);
            if (isMatchingPeriod(mediaPeriodId, playingPeriodUid, p.O(), p.G(), p.H(), nextAdGroupIndex)) {
                return mediaPeriodId;
            }
        }

        // previousMediaPeriod is only a fallback when the reported list is empty; with a non-empty
        // list that has no match, the result is null even if previousMediaPeriod would match.
        if (previousReportedMediaPeriods.isEmpty() && previousMediaPeriod != null && isMatchingPeriod(previousMediaPeriod, playingPeriodUid, p.O(), p.G(), p.H(), nextAdGroupIndex)) {
            return previousMediaPeriod;
        } else {
            return null;
        }
    }

    /**
     * Builds a three-layer rating bar drawable sized to the given dimension. Full and half star
     * drawables are reused when they are already bitmaps of exactly that pixel size, and otherwise
     * are rasterized into a new ARGB_8888 bitmap of that size. Example: a dimension of 16 px
     * yields 16x16 star bitmaps.
     */
    public static LayerDrawable createRatingBarDrawable(DrawableLookup drawableManager, Context context, int dimension) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(dimension);
        Drawable star = drawableManager.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableManager.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable bmpStar;
        BitmapDrawable outerDrawable;
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == dimensionPixelSize && star.getIntrinsicHeight() == dimensionPixelSize) {
            bmpStar = (BitmapDrawable) star;
            // A second BitmapDrawable over the same bitmap is needed because its tile mode is
            // changed below, and that must not affect the background layer.
            outerDrawable = new BitmapDrawable(bmpStar.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            star.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            star.draw(c);
            bmpStar = new BitmapDrawable(bitmap);
            outerDrawable = new BitmapDrawable(bitmap);
        }

        // Repeating along x makes the progress layer draw one star per dimension width across the
        // bar, instead of stretching a single star.
        outerDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable bmpHalfStar;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == dimensionPixelSize && halfStar.getIntrinsicHeight() == dimensionPixelSize) {
            bmpHalfStar = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            halfStar.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStar.draw(c);
            bmpHalfStar = new BitmapDrawable(bitmap);
        }

        Drawable[] layers = new Drawable[]{bmpStar, bmpHalfStar, outerDrawable};
        LayerDrawable ratingBarLevelDrawable = new LayerDrawable(layers);
        // The ids let a rating bar find its layers: a full star as the background, the half star
        // as secondary progress, and the tiled stars as progress.
        ratingBarLevelDrawable.setId(0, android.R.id.background);
        ratingBarLevelDrawable.setId(1, android.R.id.secondaryProgress);
        ratingBarLevelDrawable.setId(2, android.R.id.progress);
        return ratingBarLevelDrawable;
    }

    /**
     * Converts each entry into a CustomAttribute, sorted with ModeComparator(11), and returns an
     * unmodifiable list. A null key or value throws before any sorting, and an empty map yields an
     * empty list.
     */
    public static List toSortedAttributes(Map tagList) {
        ArrayList sortedLocalKeysAndValues = new ArrayList();
        sortedLocalKeysAndValues.ensureCapacity(tagList.size());
        Iterator iterator = tagList.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry value1 = (Map.Entry) iterator.next();
            String key1 = (String) value1.getKey();
            if (key1 == null) {
                throw new NullPointerException("Null key");
            }
            String value = (String) value1.getValue();
            if (value == null) {
                throw new NullPointerException("Null value");
            }
            sortedLocalKeysAndValues.add(new CustomAttribute(key1, value));
        }
        Collections.sort(sortedLocalKeysAndValues, new ModeComparator(11));
        return Collections.unmodifiableList(sortedLocalKeysAndValues);
    }

    public static boolean isMatchingPeriod(MediaPeriodId previousMediaPeriodId, Object playingPeriodUid, boolean playingAd, int playingAdGroupIndex, int playingAdIndexInAdGroup, int nextAdGroupIndex) {
        Object uid = previousMediaPeriodId.periodUid;
        int adGroupIndex = previousMediaPeriodId.adGroupIndex;
        if (uid.equals(playingPeriodUid)) {
            // With the same uid, an ad matches on both ad group and ad index, while content
            // matches only when the stored id is not an ad (adGroupIndex -1) and its
            // nextAdGroupIndex equals the one computed for the current position.
            return playingAd && adGroupIndex == playingAdGroupIndex && previousMediaPeriodId.adIndexInAdGroup == playingAdIndexInAdGroup || !playingAd && adGroupIndex == -1 && previousMediaPeriodId.nextAdGroupIndex == nextAdGroupIndex;
        } else {
            return false;
        }
    }

    public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // mutate() gives this drawable its own state, so the filter does not tint other drawables
        // that share the same constant state.
        Drawable mutableDrawable = drawable.mutate();
        if (mode == null) {
            // A null mode falls back to TintFilters.DEFAULT_MODE rather than failing.
            mode = TintFilters.DEFAULT_MODE;
        }

        mutableDrawable.setColorFilter(TintFilters.createColorFilter(color, mode));
    }

    public void setModule(String value) {
        // The value is only stored after the two conditions are evaluated: a full match of the
        // se.a pattern, and absence from the se.c set.
        com.google.android.gms.internal.measurement.h.e(se.a.matcher(value).matches(), "Module must match [a-z]+(_[a-z]+)*: %s", value);
        com.google.android.gms.internal.measurement.h.e(!se.c.contains(value), "Module name is reserved and cannot be used: %s", value);
        this.moduleName = value;
    }

    public void setRelativePath(String value) {
        // Only one leading slash is removed, so "/a/b" becomes "a/b" while "//a" becomes "/a";
        // buildUri already adds a slash before this segment.
        if (value.startsWith("/")) {
            value = value.substring(1);
        }

        Pattern modulePattern = se.a;
        this.providerSet = value;
    }

    /**
     * Assembles "/" + authority + "/" + module + "/" + account + "/" + relative path under the
     * "android" scheme with the package name as authority. With the defaults, the shared account
     * and "data.pb", the path is /files/common/shared/data.pb.
     */
    public Uri buildUri() {
        String authority = (String) this.dependencySet;
        String type = (String) this.moduleName;
        Account sharedAccount = pe.a;
        Account account = (Account) this.pendingRef;
        // These conditions guard the account segment: a ':' in the type would blur the type:name
        // split, and a '/' in either part would add an extra path segment.
        com.google.android.gms.internal.measurement.h.e(account.type.indexOf(':') == -1, "Account type contains ':'.");
        com.google.android.gms.internal.measurement.h.e(account.type.indexOf('/') == -1, "Account type contains '/'.");
        com.google.android.gms.internal.measurement.h.e(account.name.indexOf('/') == -1, "Account name contains '/'.");
        String accountPart;
        // The account equal to pe.a is written as "shared"; any other account is written as
        // type:name.
        if (pe.a.equals(account)) {
            accountPart = "shared";
        } else {
            accountPart = account.type + ":" + account.name;
        }

        String relativePath = (String) this.providerSet;
        String path = "/" + authority + "/" + type + "/" + accountPart + "/" + relativePath;
        com.google.common.collect.SizedImmutableList options = ((com.google.common.collect.ImmutableListBuilder) this.container).g();
        Pattern transformPattern = af.a;
        // With no transform options the fragment stays null and the URI has none; otherwise the
        // options are joined with '+' by TokenJoiner after a "transform=" prefix.
        String encodedFragment = options.isEmpty() ? null : "transform=".concat(String.valueOf(new TokenJoiner(2, "+").join(options)));
        return new Uri.Builder().scheme("android").authority((String) this.packageName).path(path).encodedFragment(encodedFragment).build();
    }

    /**
     * Returns a future that runs once the given version's turn comes, or a cancelled future when
     * the cancelled version in the upper half of dependencySet is already above previousVersion.
     * Example: a cancelled version of 5 cancels callers passing 4, but lets a caller passing 5
     * proceed.
     */
    public com.google.common.util.concurrent.TrustedFuture runAfterVersion(int previousVersion) {
        AtomicLong versions = (AtomicLong) this.dependencySet;
        if ((int) (versions.get() >>> 32) > previousVersion) {
            // Reuses the shared CancelledFuture.F when it is set, and otherwise creates a new
            // cancelled future.
            com.google.common.util.concurrent.CancelledFuture cancelled = com.google.common.util.concurrent.CancelledFuture.F;
            if (cancelled != null) {
                return cancelled;
            }
            return new com.google.common.util.concurrent.CancelledFuture();
        }
        com.google.common.util.concurrent.TrustedFuture nextFuture = new rf(previousVersion);
        while (true) {
            AtomicReference reference = (AtomicReference) this.moduleName;
            rf nextFutureFailure = (rf) reference.get();
            // A waiter already installed with a higher version means a newer caller owns the slot,
            // so this older caller gets a cancelled future instead of replacing it.
            if (nextFutureFailure != null && nextFutureFailure.F > previousVersion) {
                com.google.common.util.concurrent.CancelledFuture cancelled = com.google.common.util.concurrent.CancelledFuture.F;
                if (cancelled != null) {
                    return cancelled;
                }
                return new com.google.common.util.concurrent.CancelledFuture();
            }
            // The compareAndSet is retried while the slot still holds the value read; once another
            // thread changes it, the outer loop reads it again and repeats the version check.
            do {
                if (reference.compareAndSet(nextFutureFailure, nextFuture)) {
                    // This second check catches a cancellation raised between the first check and
                    // publishing the waiter; the waiter is cancelled and removed so it does not
                    // block later callers.
                    if ((int) (versions.get() >>> 32) > previousVersion) {
                        nextFuture.cancel(true);
                        // Clear the slot unless another caller has already replaced it.
                        while (!reference.compareAndSet(nextFuture, null) && reference.get() == nextFuture) {
                        }
                        return nextFuture;
                    }
                    // When the pair holds both a task and an executor, the task is run on that
                    // executor wrapped in a TrustedFutureTask, which is then passed to
                    // nextFuture.o; otherwise nextFuture is linked to the initial future in
                    // container.
                    nd_2 pair = (nd_2) this.packageName;
                    com.google.common.util.concurrent.SequencedJob supplementalStackTraceDisabled = (com.google.common.util.concurrent.SequencedJob) pair.z;
                    if (supplementalStackTraceDisabled != null) {
                        com.google.common.util.concurrent.InlineExecutor future = (com.google.common.util.concurrent.InlineExecutor) pair.A;
                        if (future != null) {
                            c6_2 supplementalStackTraceDisabled1 = ng.a(supplementalStackTraceDisabled);
                            com.google.common.util.concurrent.TrustedFutureTask objectWrapper = new com.google.common.util.concurrent.TrustedFutureTask();
                            objectWrapper.G = new com.google.common.util.concurrent.TrustedFutureInterruptibleTask(objectWrapper, supplementalStackTraceDisabled1);
                            future.execute(objectWrapper);
                            nextFuture.o(objectWrapper);
                            return nextFuture;
                        }
                    }
                    nextFuture.o((com.google.common.util.concurrent.SettableResultFuture) this.container);
                    return nextFuture;
                }
            } while (reference.get() == nextFutureFailure);
        }
    }

    @Override
    public Object get(Class anInterface) {
        // A request must name a type in the packageName set, and the check uses the unqualified
        // form of the class; any other type throws wc_2 with a message naming the type.
        if (!((Set) this.packageName).contains(Qualified.unqualified(anInterface))) {
            throw new wc_2(15, "Attempting to request an undeclared dependency " + anInterface + ".");
        } else {
            Object component = ((DependencyContainer) this.container).get(anInterface);
            // A request for EventPublisher never returns the container's instance directly. A
            // GuardedPublisher wrapping it is returned instead.
            if (!anInterface.equals(EventPublisher.class)) {
                return component;
            }
            // Fails fast when the registered component is not a publisher.
            EventPublisher publisher = (EventPublisher) component;
            return new GuardedPublisher(publisher);
        }
    }

    @Override
    public Set getSet(Qualified anInterface) {
        // Set requests are checked against pendingRef, a set separate from the one used for direct
        // lookups.
        if (!((Set) this.pendingRef).contains(anInterface)) {
            throw new wc_2(15, "Attempting to request an undeclared dependency Set<" + anInterface + ">.");
        } else {
            return ((DependencyContainer) this.container).getSet(anInterface);
        }
    }

    @Override
    public Provider getProvider(Class anInterface) {
        // Goes through getQualifiedProvider, so it is checked against dependencySet.
        return this.getQualifiedProvider(Qualified.unqualified(anInterface));
    }

    @Override
    public Provider getSetProvider(Qualified anInterface) {
        // Set providers are allowed only for types in providerSet.
        if (!((Set) this.providerSet).contains(anInterface)) {
            throw new wc_2(15, "Attempting to request an undeclared dependency Provider<Set<" + anInterface + ">>.");
        } else {
            return ((DependencyContainer) this.container).getSetProvider(anInterface);
        }
    }

    @Override
    public Deferred getQualifiedDeferred(Qualified anInterface) {
        // Deferred lookups are checked against moduleName, which getDeferred also goes through.
        if (!((Set) this.moduleName).contains(anInterface)) {
            throw new wc_2(15, "Attempting to request an undeclared dependency Deferred<" + anInterface + ">.");
        } else {
            return ((DependencyContainer) this.container).getQualifiedDeferred(anInterface);
        }
    }

    @Override
    public Provider getQualifiedProvider(Qualified anInterface) {
        if (!((Set) this.dependencySet).contains(anInterface)) {
            throw new wc_2(15, "Attempting to request an undeclared dependency Provider<" + anInterface + ">.");
        } else {
            return ((DependencyContainer) this.container).getQualifiedProvider(anInterface);
        }
    }

    @Override
    public Object getQualified(Qualified anInterface) {
        // Uses the same packageName set as get, but returns the container's result as it is,
        // without the EventPublisher wrapping that get applies.
        if (!((Set) this.packageName).contains(anInterface)) {
            throw new wc_2(15, "Attempting to request an undeclared dependency " + anInterface + ".");
        } else {
            return ((DependencyContainer) this.container).getQualified(anInterface);
        }
    }

    /**
     * A null id adds nothing. When the new timeline still has the period, the pair goes to
     * builder.j with the new timeline; otherwise the timeline stored for that id by the previous
     * updateTimelines call is used. If neither has it, the id is left out.
     */
    public void addTimelineForPeriod(com.google.android.gms.internal.consent_sdk.v_2 builder, MediaPeriodId mediaPeriodId, Timeline timeline) {
        if (mediaPeriodId != null) {
            int indexOfPeriod = timeline.getIndexOfPeriod(mediaPeriodId.periodUid);
            if (indexOfPeriod != -1) {
                builder.j(mediaPeriodId, timeline);
                return;
            }

            Timeline timeline1 = (Timeline) ((com.google.common.collect.ImmutableMapLookup) this.moduleName).get(mediaPeriodId);
            if (timeline1 != null) {
                builder.j(mediaPeriodId, timeline1);
            }
        }
    }

    /**
     * Wraps the class as unqualified and applies the same moduleName check as
     * getQualifiedDeferred.
     */
    public Deferred getDeferred(Class anInterface) {
        return this.getQualifiedDeferred(Qualified.unqualified(anInterface));
    }

    /**
     * Maps known drawable resources to their tint lists and returns null for an unknown resource.
     * The explicit resource checks come first; then the int arrays in dependencySet, providerSet
     * and container are searched in that order, and the first one holding resId decides the tint.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            return MediaUtils.getColorStateList(context, R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return MediaUtils.getColorStateList(context, R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList colorStateList = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
            // A stateful theme list supplies both its own disabled color and its default color.
            // Otherwise the disabled color is derived from the theme attribute, and the
            // attribute's plain color is the default.
            if (colorStateList != null && colorStateList.isStateful()) {
                states[0] = ThemeColors.DISABLED_STATE_SET;
                colors[0] = colorStateList.getColorForState(states[0], 0);
                states[1] = ThemeColors.CHECKED_STATE_SET;
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATE_SET;
                colors[2] = colorStateList.getDefaultColor();
            } else {
                states[0] = ThemeColors.DISABLED_STATE_SET;
                colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColors.CHECKED_STATE_SET;
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATE_SET;
                colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            }

            return new ColorStateList(states, colors);
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            // A base of 0 leaves only the highlight color for the pressed and focused states, with
            // transparent as the default.
            return createButtonColorStateList(context, 0);
        } else if (resId == R.drawable.abc_btn_colored_material) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
        } else if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
            if (contains((int[]) this.dependencySet, resId)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
            } else if (contains((int[]) this.providerSet, resId)) {
                return MediaUtils.getColorStateList(context, R.color.abc_tint_default);
            } else if (contains((int[]) this.container, resId)) {
                return MediaUtils.getColorStateList(context, R.color.abc_tint_btn_checkable);
            } else {
                return resId == R.drawable.abc_seekbar_thumb_material ? MediaUtils.getColorStateList(context, R.color.abc_tint_seek_thumb) : null;
            }
        } else {
            return MediaUtils.getColorStateList(context, R.color.abc_tint_spinner);
        }
    }

    /**
     * Loads every stored report file and sends the reports whose session matches sessionId, or all
     * of them when sessionId is null. Each send becomes a task continued with ReportContinuation
     * on reportsApiExecutor, and the method returns one task completing when all of them do.
     */
    public PendingTask sendReports(String sessionId, Executor reportsApiExecutor) {
        ArrayList openReports = ((ReportFileStore) this.dependencySet).listReportFiles();
        ArrayList finalizedReports = new ArrayList();
        int openCount = openReports.size();
        int openIndex = 0;
        while (openIndex < openCount) {
            Object item = openReports.get(openIndex);
            openIndex++;
            File logInReportFile = (File) item;
            // A file whose read or parse throws IOException is logged and deleted, so it is not
            // retried on the next call.
            try {
                String reportJson = ReportFileStore.readText(logInReportFile);
                CrashReport parsedReport = ReportSerializer.parseReport(reportJson);
                String name = logInReportFile.getName();
                finalizedReports.add(new SessionReport(parsedReport, name, logInReportFile));
            } catch (IOException e) {
                Log.w("FirebaseCrashlytics", "Could not load report file " + logInReportFile + "; deleting", e);
                logInReportFile.delete();
            }
        }

        ArrayList unsentReportTasks = new ArrayList();
        int finalizedCount = finalizedReports.size();
        int finalizedIndex = 0;
        while (finalizedIndex < finalizedCount) {
            Object item = finalizedReports.get(finalizedIndex);
            finalizedIndex++;
            SessionReport finalizedReport = (SessionReport) item;
            // With a non-null sessionId, reports from other sessions are skipped and stay on disk
            // for a later call.
            if (sessionId != null && !sessionId.equals(finalizedReport.sessionId)) {
                continue;
            }

            ReportSender reportsSender = (ReportSender) this.moduleName;
            CrashReport report = finalizedReport.report;
            String sessionIdFoundInCustomAttributes = report.installationId;
            boolean enqueue = true;
            // A report missing either its installation id or its auth token gets both from
            // fetchIds(true), applied through two builder copies; the original file reference and
            // session id are kept.
            if (sessionIdFoundInCustomAttributes == null || report.authToken == null) {
                InstallIds installIds = ((InstallIdProvider) this.container).fetchIds(true);
                CrashReport currentReport = finalizedReport.report;
                String installationId = installIds.installationId;
                CrashReportBuilder installationBuilder = currentReport.toBuilder();
                installationBuilder.installationId = installationId;
                CrashReport withInstallationId = installationBuilder.build();
                String authToken = installIds.authToken;
                CrashReportBuilder tokenBuilder = withInstallationId.toBuilder();
                tokenBuilder.authToken = authToken;
                CrashReport withAuthToken = tokenBuilder.build();
                String reportSessionId = finalizedReport.sessionId;
                File reportFile = finalizedReport.file;
                finalizedReport = new SessionReport(withAuthToken, reportSessionId, reportFile);
            }

            // A null sessionId sends every report directly through sendReport, while a given
            // sessionId goes through the bounded queue path below.
            if (sessionId == null) {
                enqueue = false;
            }

            ReportQueue reportQueue = reportsSender.queue;
            ArrayBlockingQueue pendingReports = reportQueue.reports;
            TaskSource serializedReport;
            // Locking on the queue's report list keeps the size check and the enqueue or drop
            // decision consistent with other threads using the same queue.
            synchronized (pendingReports) {
                serializedReport = new TaskSource();
                if (enqueue) {
                    ((AtomicInteger) reportQueue.counters.recorded).getAndIncrement();
                    // Below capacity, the send is handed to the queue's executor and the task is
                    // completed at once with the report, so the returned task does not wait for
                    // the upload. At capacity, handleFullQueue runs, the report is counted as
                    // dropped, and the task still completes with the report.
                    if (reportQueue.reports.size() < reportQueue.capacity) {
                        Logger logger = Logger.getLogger();
                        logger.d("Enqueueing report: " + finalizedReport.sessionId);
                        logger.d("Queue size: " + reportQueue.reports.size());
                        reportQueue.executor.execute(new androidx.core.view.MergedRunnable(reportQueue, finalizedReport, serializedReport, 18));
                        logger.d("Closing task for report: " + finalizedReport.sessionId);
                        serializedReport.setResult(finalizedReport);
                    } else {
                        reportQueue.handleFullQueue();
                        String message = "Dropping report due to queue being full: " + finalizedReport.sessionId;
                        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                            Log.d("FirebaseCrashlytics", message, (Throwable) null);
                        }
                        ((AtomicInteger) reportQueue.counters.dropped).getAndIncrement();
                        serializedReport.setResult(finalizedReport);
                    }
                } else {
                    reportQueue.sendReport(finalizedReport, serializedReport);
                }
            }
            unsentReportTasks.add(serializedReport.task.continueWith(reportsApiExecutor, new ReportContinuation(17, this)));
        }
        return TaskCombiner.whenAll(unsentReportTasks);
    }

    /**
     * Rebuilds the map from media period ids to timelines and stores it in moduleName, where
     * addTimelineForPeriod reads it as the fallback during the next update.
     */
    public void updateTimelines(final Timeline timeline) {
        com.google.android.gms.internal.consent_sdk.v_2 mediaPeriodIdToTimelineBuilder = com.google.common.collect.ImmutableMapBuilders.a();
        // With no periods listed, the ids in providerSet, container and pendingRef are added, and
        // the Objects.equals checks skip an id already handled. Example: if container equals
        // providerSet, only providerSet and pendingRef are processed.
        if (((com.google.common.collect.ArrayBackedImmutableList) this.dependencySet).isEmpty()) {
            this.addTimelineForPeriod(mediaPeriodIdToTimelineBuilder, (MediaPeriodId) this.providerSet, timeline);
            if (!Objects.equals((MediaPeriodId) this.container, (MediaPeriodId) this.providerSet)) {
                this.addTimelineForPeriod(mediaPeriodIdToTimelineBuilder, (MediaPeriodId) this.container, timeline);
            }

            if (!Objects.equals((MediaPeriodId) this.pendingRef, (MediaPeriodId) this.providerSet) && !Objects.equals((MediaPeriodId) this.pendingRef, (MediaPeriodId) this.container)) {
                this.addTimelineForPeriod(mediaPeriodIdToTimelineBuilder, (MediaPeriodId) this.pendingRef, timeline);
            }
        } else {
            // With periods listed, each one is added, and pendingRef is added as well only when
            // the list does not already contain it.
            for (int i = 0; i < ((com.google.common.collect.ArrayBackedImmutableList) this.dependencySet).size(); i++) {
                this.addTimelineForPeriod(mediaPeriodIdToTimelineBuilder, (MediaPeriodId) ((com.google.common.collect.ArrayBackedImmutableList) this.dependencySet).get(i), timeline);
            }

            if (!((com.google.common.collect.ArrayBackedImmutableList) this.dependencySet).contains((MediaPeriodId) this.pendingRef)) {
                this.addTimelineForPeriod(mediaPeriodIdToTimelineBuilder, (MediaPeriodId) this.pendingRef, timeline);
            }
        }

        this.moduleName = mediaPeriodIdToTimelineBuilder.c(true);
    }

    @Override
    public h00 d() {
        Application application = (Application) ((e7_2) this.packageName).d();
        com.google.android.gms.internal.consent_sdk.s_2 requestStore = (com.google.android.gms.internal.consent_sdk.s_2) ((c7_2) this.dependencySet).d();
        Handler handler = com.google.android.gms.internal.consent_sdk.f0_2.a;
        com.google.android.gms.internal.consent_sdk.h0_2.c(handler);
        com.google.android.gms.internal.consent_sdk.e0_2 backgroundExecutor = com.google.android.gms.internal.consent_sdk.f0_2.b;
        com.google.android.gms.internal.consent_sdk.h0_2.c(backgroundExecutor);
        com.google.android.gms.internal.consent_sdk.r0_2 formLoader = (com.google.android.gms.internal.consent_sdk.r0_2) ((e7_2) this.moduleName).d();
        ConsentConfig consentConfig = ((com.google.android.gms.internal.consent_sdk.f_2) (e7_2) this.pendingRef).d();
        com.google.android.gms.internal.consent_sdk.k_2 consentLoader = (com.google.android.gms.internal.consent_sdk.k_2) ((z5_2) this.providerSet).d();
        com.google.android.gms.internal.consent_sdk.g_2 consentManager = (com.google.android.gms.internal.consent_sdk.g_2) ((e7_2) this.container).d();
        return new h00(application, requestStore, handler, backgroundExecutor, formLoader, consentConfig, consentLoader, consentManager);
    }

    public com.google.common.util.concurrent.TrustedFuture submit() {
        com.google.common.util.concurrent.InlineExecutor executor = com.google.common.util.concurrent.InlineExecutor.INSTANCE;
        com.google.common.util.concurrent.TrustedFuture completedFuture = (com.google.common.util.concurrent.SettableResultFuture) this.container;
        // Once the initial future in container is done, it is returned directly and no version is
        // consumed.
        if (!completedFuture.isDone()) {
            AtomicLong versions;
            long count;
            int ngVersion;
            // Bump the submitted version in the lower 32 bits, keeping the cancelled version in the upper bits.
            do {
                versions = (AtomicLong) this.dependencySet;
                count = versions.get();
                // ngVersion is the high half as it was read, and it is passed to the job and to
                // both callbacks created below.
                ngVersion = (int) (count >>> 32);
            } while (!versions.compareAndSet(count, (int) count + 1 & 0xffffffffL | (long) ngVersion << 32));

            AtomicReference reference = (AtomicReference) this.pendingRef;
            com.google.common.util.concurrent.TrustedFuture nextFuture = new com.google.common.util.concurrent.SettableResultFuture();
            // getAndSet makes this submission the new tail, so the next call chains after it. With
            // no previous tail, a VersionedJob runs right away on the inline executor. Otherwise
            // the previous future, Throwable.class and a callback go to CatchingFutures.a on the
            // SerialExecutor in providerSet.
            ListenableFuture currentFuture = (ListenableFuture) reference.getAndSet(nextFuture);
            com.google.common.util.concurrent.FutureBase outputFuture;
            if (currentFuture == null) {
                c6_2 supplementalStackTraceDisabled = ng.a(new VersionedJob(this, ngVersion, 8));
                com.google.common.util.concurrent.TrustedFutureTask value = new com.google.common.util.concurrent.TrustedFutureTask();
                outputFuture = value;
                value.G = new com.google.common.util.concurrent.TrustedFutureInterruptibleTask(value, supplementalStackTraceDisabled);
                executor.execute(value);
            } else {
                pf callback = new pf(this, ngVersion);
                int ngVersion1 = ng.a;
                Class<Throwable> exceptionType = Throwable.class;
                mg mgValue = xf.a();
                outputFuture = com.google.common.util.concurrent.CatchingFutures.a(currentFuture, exceptionType, new td_2(mgValue, 4, callback), (com.google.common.util.concurrent.SerialExecutor) this.providerSet);
            }

            // nextFuture, now the published tail, is linked to the work future. A MergedRunnable
            // is registered on it with the qf future, and that qf future, not nextFuture, is what
            // the caller receives.
            nextFuture.o(outputFuture);
            qf finalOutputFuture = new qf(this, ngVersion);
            nextFuture.b(new androidx.core.view.MergedRunnable(this, nextFuture, finalOutputFuture, 15, false), executor);
            return finalOutputFuture;
        }
        return completedFuture;
    }
}
