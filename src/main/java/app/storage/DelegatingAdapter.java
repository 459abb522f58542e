/*
 * Wraps one untyped target object and implements many unrelated callback interfaces by casting
 * that target to whatever type each method needs. An instance can therefore serve only the methods
 * that match the object it was built with; any other method throws ClassCastException. The
 * constructors choose the target: it is passed in directly, built from an integer code, collected
 * from migrations, or created as a fresh parser context. The static helpers do not touch any
 * target: they create and check a work-queue SQLite schema and drive an HTML parse to a finished
 * document. The instance methods cover playback callbacks, pooled-item recycling, RecyclerView
 * child handling and decorated edges, MP4-boxed WebVTT cue parsing, popup-menu hover callbacks,
 * cached-settings reading, JSON body logging and recorder seeking.
 */
package app.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.webvtt.WebvttCueParser;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import access.ListenerAdapter;
import access.ScrollListener;
import access.ViewHolder;

import adclient.AdClient;

import app.core.DelayedAction;
import app.provider.Provider;

import backend.BackendConfig;
import backend.ContextProvider;
import backend.DigestUtils;

import binding.Bindable;
import binding.ValueBinder;

import cleanup.Cleanable;

import com.google.android.gms.internal.ads.a00;
import com.google.android.gms.internal.ads.dw0;
import com.google.android.gms.internal.ads.ew1;
import com.google.android.gms.internal.ads.p8_2;
import com.google.android.gms.internal.ads.qv0;
import com.google.android.gms.internal.ads.u00;
import com.google.android.gms.internal.ads.x8_2;
import com.google.common.collect.ImmutableCollectionBuilder;
import com.google.common.collect.ImmutableListBuilder;

import common.CharTable;

import cue.Cue;
import cue.CueBuilder;

import dom.DocumentNode;

import html.HtmlParser;
import html.ParsedNode;
import html.ParserContext;
import html.ParserReader;
import html.SourceReader;

import inject.InstanceProvider;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import menu.CallbackEntry;
import menu.CallbackResult;
import menu.PendingCallback;
import menu.PopupMenuController;

import metrics.TimingTracker;

import org.json.JSONObject;

import pager.PagerAccessibility;

import playback.PlaybackController;

import pool.PoolItem;

import recorder.LoaderThread;
import downloads.Migration;
import downloads.RecorderTask;

import recycler.LayoutManager;
import recycler.LayoutParams;
import recycler.TouchCallback;

import room.ColumnInfo;
import room.ForeignKeyInfo;
import room.IndexInfo;
import room.TableInfo;

import schema.ValidationResult;

import session.EventNotifier;
import session.SessionHolder;

import sqlite.SqlDatabase;

import subtitle.Extractor;
import subtitle.SampleBatch;

import tasks.TaskListener;

import transport.TransportFactory;

import util.HandlerWrapper;
import util.MessageBuilder;
import util.Mp4Constants;

import webvtt.CueParser;

import widget.ActionHandler;
import widget.MenuHandler;

public class DelegatingAdapter
  implements TaskListener, Provider, Extractor, ScrollListener, ActionHandler, MenuHandler, Cleanable, TouchCallback, qv0, Bindable, u00, ContextProvider
{
  /**
   * The object that every instance method casts and works on. It is public, so code outside can
   * replace it after construction, and that changes which methods still work.
   */
  public Object target;
  
  /**
   * Leaves target null, so any method here that casts and then dereferences it throws
   * NullPointerException; only methods that ignore target, such as getVersion or onTransact, are
   * usable.
   */
  public DelegatingAdapter()
  {
    
  }
  
  /**
   * The parser argument is not stored. The target becomes a new ParserContext, and parseSource
   * passes this adapter to the parser's start call.
   */
  public DelegatingAdapter(HtmlParser paramHtmlParser)
  {
    target = new ParserContext();
  }
  
  /**
   * Passes the whole varargs array to a list builder with initial capacity 4, and keeps the
   * builder itself, not a built list, as the target.
   */
  public DelegatingAdapter(Migration... paramVarArgs)
  {
    ImmutableCollectionBuilder builder = new ImmutableListBuilder(4);
    builder.b(paramVarArgs);
    target = builder;
  }
  
  /**
   * Chooses the target type by a numeric code, and any unlisted code gets an 8-byte ByteBuffer.
   * That buffer is what updateDigest needs, 4 gives the reader parseWebvttSamples needs, 10 the
   * empty deque that recycle fills, and 12 the tracker dispatchSelect casts.
   */
  public DelegatingAdapter(int paramInt)
  {
    switch (paramInt)
    {
    case 4: 
      target = new ParsableByteArray();
      return;
    case 10: 
      char[] chars = CharTable.CHARS;
      target = new ArrayDeque(0);
      return;
    case 12: 
      target = new ew1(1);
      return;
    case 18: 
      target = new ListenerAdapter(this);
      return;
    case 19: 
      target = new LinkedHashSet();
      return;
    case 27: 
      target = new ConcurrentHashMap();
      new AtomicInteger(0);
      return;
    default: 
      target = ByteBuffer.allocate(8);
      return;
    }
  }
  
  /**
   * Wraps an existing object, whose type decides which methods are callable: for example a File
   * for readCachedSettings, a byte[] for writeJson, or a PlaybackController for the playback
   * callbacks.
   */
  public DelegatingAdapter(Object paramObject)
  {
    target = paramObject;
  }
  
  /**
   * Creates every table and index of the work database. IF NOT EXISTS lets repeat calls leave
   * existing tables and rows untouched. Each table that references WorkSpec cascades updates and
   * deletes, so removing or renaming a WorkSpec id also removes or rewrites its dependency, tag,
   * system id, name and progress rows. Dependency may be declared before WorkSpec exists because
   * SQLite resolves foreign-key targets only when rows are written.
   */
  public static void createTables(SqlDatabase db)
  {
		db.execute("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, PRIMARY KEY(`work_spec_id`, `prerequisite_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`prerequisite_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execute("CREATE INDEX IF NOT EXISTS `index_Dependency_work_spec_id` ON `Dependency` (`work_spec_id`)");
		db.execute("CREATE INDEX IF NOT EXISTS `index_Dependency_prerequisite_id` ON `Dependency` (`prerequisite_id`)");
		db.execute("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `worker_class_name` TEXT NOT NULL, `input_merger_class_name` TEXT, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `initial_delay` INTEGER NOT NULL, `interval_duration` INTEGER NOT NULL, `flex_duration` INTEGER NOT NULL, `run_attempt_count` INTEGER NOT NULL, `backoff_policy` INTEGER NOT NULL, `backoff_delay_duration` INTEGER NOT NULL, `period_start_time` INTEGER NOT NULL, `minimum_retention_duration` INTEGER NOT NULL, `schedule_requested_at` INTEGER NOT NULL, `run_in_foreground` INTEGER NOT NULL, `out_of_quota_policy` INTEGER NOT NULL, `required_network_type` INTEGER, `requires_charging` INTEGER NOT NULL, `requires_device_idle` INTEGER NOT NULL, `requires_battery_not_low` INTEGER NOT NULL, `requires_storage_not_low` INTEGER NOT NULL, `trigger_content_update_delay` INTEGER NOT NULL, `trigger_max_content_delay` INTEGER NOT NULL, `content_uri_triggers` BLOB, PRIMARY KEY(`id`))");
		db.execute("CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)");
		db.execute("CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `WorkSpec` (`period_start_time`)");
		db.execute("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execute("CREATE INDEX IF NOT EXISTS `index_WorkTag_work_spec_id` ON `WorkTag` (`work_spec_id`)");
		db.execute("CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execute("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`name`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execute("CREATE INDEX IF NOT EXISTS `index_WorkName_work_spec_id` ON `WorkName` (`work_spec_id`)");
		db.execute("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
		db.execute("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
		db.execute("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
		// INSERT OR REPLACE keeps a single row with id 42, so each call overwrites the stored
		// identity hash instead of failing on the key.
		db.execute("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
  }
  
  /**
   * Parses an HTML string into a document. Each pass of the loop either handles end of input or
   * moves exactly one token from the tokeniser into the tree builder. The second argument is
   * handed unchanged to the parser's start call together with a reader over the string.
   */
  public static DocumentNode parseSource(String arg0, String source) {
	HtmlParser htmlParser = new HtmlParser();
	htmlParser.start(new StringReader(arg0), source, new DelegatingAdapter(htmlParser));
	while (true) {
		if (htmlParser.currentToken.z == 6) {
			// input exhausted: unwind the open stack, then release the reader
			ArrayList stack = htmlParser.stack;
			// End-of-input cleanup takes several passes: one open element is popped per pass until
			// the stack is empty, then the stack is nulled, and on the next pass the reader is
			// closed and the document returned. If the reader is already null, the document is
			// returned without closing anything.
			if (stack == null) {
				SourceReader reader = htmlParser.reader;
				if (reader != null) {
					reader.close();
					htmlParser.reader = null;
					htmlParser.tokeniser = null;
					htmlParser.stack = null;
					htmlParser.pending = null;
				}
				return htmlParser.document;
			}
			if (stack.isEmpty()) {
				htmlParser.stack = null;
				continue;
			}
			htmlParser.pop();
			continue;
		}

		ParserReader parserReader = htmlParser.tokeniser;
		ParsedNode charToken = parserReader.charToken;
		dw0 state = charToken;
		// Runs the current tokeniser state until it flags a pending emission; each read may
		// consume input and switch to another state.
		while (!parserReader.emitPending) {
			parserReader.state.read(parserReader, parserReader.reader);
		}

		// Buffered character data goes first. It is copied into the shared character token, which
		// becomes this round's token, while emitPending stays true. On the next pass the inner
		// loop is skipped, the buffer is empty and pendingChars is null, so the emitted token
		// follows. For example, text "ab" then a tag yields "ab" first, then the tag.
		StringBuilder buffer = parserReader.charBuffer;
		if (buffer.length() != 0) {
			String s = buffer.toString();
			buffer.delete(0, buffer.length());
			charToken.data = s;
			parserReader.pendingChars = null;
		} else {
			// pendingChars is a second source of text, used only when the buffer is empty;
			// clearing it stops the same text from being processed twice.
			String str = parserReader.pendingChars;
			if (str != null) {
				charToken.data = str;
				parserReader.pendingChars = null;
			} else {
				parserReader.emitPending = false;
				state = parserReader.emitted;
			}
		}

		// The token is recorded before processing so that the end-of-input test above sees it on
		// the next pass. n() is called only after the builder has handled the token, and the
		// character token object is reused across rounds.
		htmlParser.currentToken = state;
		htmlParser.process(state);
		state.n();
	}
  }
  
  /**
   * Checks each table's live structure against the expected columns, foreign keys and indices, in
   * the order Dependency, WorkSpec, WorkTag, SystemIdInfo, WorkName, WorkProgress, Preference. The
   * first mismatch returns a failure that names the table and shows both the expected and the
   * found descriptions, so later tables are not read. A success with a null message comes only
   * when all seven match. The expectations must agree with createTables, or a freshly created
   * database fails.
   */
  public static ValidationResult validateSchema(SqlDatabase db) {
  	HashMap hashMap = new HashMap(2);
	// The first number lines up with the column's place in the primary key: 1 and 2 for
	// Dependency's two-column key, 0 for non-key columns. The final flag mirrors NOT NULL.
	hashMap.put("work_spec_id", new ColumnInfo(1, 1, "work_spec_id", "TEXT", (String)null, true));
	hashMap.put("prerequisite_id", new ColumnInfo(2, 1, "prerequisite_id", "TEXT", (String)null, true));
	HashSet hashSet = new HashSet(2);
	hashSet.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
	hashSet.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"prerequisite_id"}), Arrays.asList(new String[]{"id"})));
	HashSet hashSet2 = new HashSet(2);
	hashSet2.add(new IndexInfo("index_Dependency_work_spec_id", Arrays.asList(new String[]{"work_spec_id"}), false));
	hashSet2.add(new IndexInfo("index_Dependency_prerequisite_id", Arrays.asList(new String[]{"prerequisite_id"}), false));
	TableInfo e = new TableInfo("Dependency", hashMap, hashSet, hashSet2);
	TableInfo a = TableInfo.read(db, "Dependency");
	if (!e.equals(a)) {
		return new ValidationResult(false, "Dependency(androidx.work.impl.model.Dependency).\n Expected:\n" + e + "\n Found:\n" + a);
	} else {
		// WorkSpec has no foreign keys, so its set is empty. Of its 25 columns, only
		// input_merger_class_name, required_network_type and content_uri_triggers are nullable,
		// matching the SQL in createTables.
		HashMap hashMap2 = new HashMap(25);
		hashMap2.put("id", new ColumnInfo(1, 1, "id", "TEXT", (String)null, true));
		hashMap2.put("state", new ColumnInfo(0, 1, "state", "INTEGER", (String)null, true));
		hashMap2.put("worker_class_name", new ColumnInfo(0, 1, "worker_class_name", "TEXT", (String)null, true));
		hashMap2.put("input_merger_class_name", new ColumnInfo(0, 1, "input_merger_class_name", "TEXT", (String)null, false));
		hashMap2.put("input", new ColumnInfo(0, 1, "input", "BLOB", (String)null, true));
		hashMap2.put("output", new ColumnInfo(0, 1, "output", "BLOB", (String)null, true));
		hashMap2.put("initial_delay", new ColumnInfo(0, 1, "initial_delay", "INTEGER", (String)null, true));
		hashMap2.put("interval_duration", new ColumnInfo(0, 1, "interval_duration", "INTEGER", (String)null, true));
		hashMap2.put("flex_duration", new ColumnInfo(0, 1, "flex_duration", "INTEGER", (String)null, true));
		hashMap2.put("run_attempt_count", new ColumnInfo(0, 1, "run_attempt_count", "INTEGER", (String)null, true));
		hashMap2.put("backoff_policy", new ColumnInfo(0, 1, "backoff_policy", "INTEGER", (String)null, true));
		hashMap2.put("backoff_delay_duration", new ColumnInfo(0, 1, "backoff_delay_duration", "INTEGER", (String)null, true));
		hashMap2.put("period_start_time", new ColumnInfo(0, 1, "period_start_time", "INTEGER", (String)null, true));
		hashMap2.put("minimum_retention_duration", new ColumnInfo(0, 1, "minimum_retention_duration", "INTEGER", (String)null, true));
		hashMap2.put("schedule_requested_at", new ColumnInfo(0, 1, "schedule_requested_at", "INTEGER", (String)null, true));
		hashMap2.put("run_in_foreground", new ColumnInfo(0, 1, "run_in_foreground", "INTEGER", (String)null, true));
		hashMap2.put("out_of_quota_policy", new ColumnInfo(0, 1, "out_of_quota_policy", "INTEGER", (String)null, true));
		hashMap2.put("required_network_type", new ColumnInfo(0, 1, "required_network_type", "INTEGER", (String)null, false));
		hashMap2.put("requires_charging", new ColumnInfo(0, 1, "requires_charging", "INTEGER", (String)null, true));
		hashMap2.put("requires_device_idle", new ColumnInfo(0, 1, "requires_device_idle", "INTEGER", (String)null, true));
		hashMap2.put("requires_battery_not_low", new ColumnInfo(0, 1, "requires_battery_not_low", "INTEGER", (String)null, true));
		hashMap2.put("requires_storage_not_low", new ColumnInfo(0, 1, "requires_storage_not_low", "INTEGER", (String)null, true));
		hashMap2.put("trigger_content_update_delay", new ColumnInfo(0, 1, "trigger_content_update_delay", "INTEGER", (String)null, true));
		hashMap2.put("trigger_max_content_delay", new ColumnInfo(0, 1, "trigger_max_content_delay", "INTEGER", (String)null, true));
		hashMap2.put("content_uri_triggers", new ColumnInfo(0, 1, "content_uri_triggers", "BLOB", (String)null, false));
		HashSet hashSet3 = new HashSet(0);
		HashSet hashSet4 = new HashSet(2);
		hashSet4.add(new IndexInfo("index_WorkSpec_schedule_requested_at", Arrays.asList(new String[]{"schedule_requested_at"}), false));
		hashSet4.add(new IndexInfo("index_WorkSpec_period_start_time", Arrays.asList(new String[]{"period_start_time"}), false));
		TableInfo c = new TableInfo("WorkSpec", hashMap2, hashSet3, hashSet4);
		TableInfo a2 = TableInfo.read(db, "WorkSpec");
		if (!c.equals(a2)) {
			return new ValidationResult(false, "WorkSpec(androidx.work.impl.model.WorkSpec).\n Expected:\n" + c + "\n Found:\n" + a2);
		} else {
			HashMap hashMap3 = new HashMap(2);
			hashMap3.put("tag", new ColumnInfo(1, 1, "tag", "TEXT", (String)null, true));
			hashMap3.put("work_spec_id", new ColumnInfo(2, 1, "work_spec_id", "TEXT", (String)null, true));
			HashSet hashSet5 = new HashSet(1);
			hashSet5.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
			HashSet hashSet6 = new HashSet(1);
			hashSet6.add(new IndexInfo("index_WorkTag_work_spec_id", Arrays.asList(new String[]{"work_spec_id"}), false));
			TableInfo b = new TableInfo("WorkTag", hashMap3, hashSet5, hashSet6);
			TableInfo a3 = TableInfo.read(db, "WorkTag");
			if (!b.equals(a3)) {
				return new ValidationResult(false, "WorkTag(androidx.work.impl.model.WorkTag).\n Expected:\n" + b + "\n Found:\n" + a3);
			} else {
				HashMap hashMap4 = new HashMap(2);
				hashMap4.put("work_spec_id", new ColumnInfo(1, 1, "work_spec_id", "TEXT", (String)null, true));
				hashMap4.put("system_id", new ColumnInfo(0, 1, "system_id", "INTEGER", (String)null, true));
				HashSet hashSet7 = new HashSet(1);
				hashSet7.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
				HashSet hashSet8 = new HashSet(0);
				TableInfo b2 = new TableInfo("SystemIdInfo", hashMap4, hashSet7, hashSet8);
				TableInfo a4 = TableInfo.read(db, "SystemIdInfo");
				if (!b2.equals(a4)) {
					return new ValidationResult(false, "SystemIdInfo(androidx.work.impl.model.SystemIdInfo).\n Expected:\n" + b2 + "\n Found:\n" + a4);
				} else {
					HashMap hashMap5 = new HashMap(2);
					hashMap5.put("name", new ColumnInfo(1, 1, "name", "TEXT", (String)null, true));
					hashMap5.put("work_spec_id", new ColumnInfo(2, 1, "work_spec_id", "TEXT", (String)null, true));
					HashSet hashSet9 = new HashSet(1);
					hashSet9.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
					HashSet hashSet10 = new HashSet(1);
					hashSet10.add(new IndexInfo("index_WorkName_work_spec_id", Arrays.asList(new String[]{"work_spec_id"}), false));
					TableInfo b3 = new TableInfo("WorkName", hashMap5, hashSet9, hashSet10);
					TableInfo a5 = TableInfo.read(db, "WorkName");
					if (!b3.equals(a5)) {
						return new ValidationResult(false, "WorkName(androidx.work.impl.model.WorkName).\n Expected:\n" + b3 + "\n Found:\n" + a5);
					} else {
						HashMap hashMap6 = new HashMap(2);
						hashMap6.put("work_spec_id", new ColumnInfo(1, 1, "work_spec_id", "TEXT", (String)null, true));
						hashMap6.put("progress", new ColumnInfo(0, 1, "progress", "BLOB", (String)null, true));
						HashSet hashSet11 = new HashSet(1);
						hashSet11.add(new ForeignKeyInfo("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
						HashSet hashSet12 = new HashSet(0);
						TableInfo b4 = new TableInfo("WorkProgress", hashMap6, hashSet11, hashSet12);
						TableInfo a6 = TableInfo.read(db, "WorkProgress");
						if (!b4.equals(a6)) {
							return new ValidationResult(false, "WorkProgress(androidx.work.impl.model.WorkProgress).\n Expected:\n" + b4 + "\n Found:\n" + a6);
						} else {
							// Preference has key as its only key column and long_value as its only
							// nullable column, with no foreign keys or indices.
							HashMap hashMap7 = new HashMap(2);
							hashMap7.put("key", new ColumnInfo(1, 1, "key", "TEXT", (String)null, true));
							hashMap7.put("long_value", new ColumnInfo(0, 1, "long_value", "INTEGER", (String)null, false));
							HashSet hashSet13 = new HashSet(0);
							HashSet hashSet14 = new HashSet(0);
							TableInfo b5 = new TableInfo("Preference", hashMap7, hashSet13, hashSet14);
							TableInfo a7 = TableInfo.read(db, "Preference");
							if (!b5.equals(a7)) {
								return new ValidationResult(false, "Preference(androidx.work.impl.model.Preference).\n Expected:\n" + b5 + "\n Found:\n" + a7);
							} else {
								return new ValidationResult(true, (String)null);
							}
						}
					}
				}
			}
		}
	}
  }
  
  /**
   * Reads the target File as a JSON object. It returns null when the file is missing, or when
   * reading or parsing throws, in which case the cause is logged at error level. The finally block
   * runs on every path, including the early return of the parsed object. When the file does not
   * exist, the stream handed to closeOrLog is still null.
   */
  public JSONObject readCachedSettings()
  {
    FileInputStream localFileInputStream;
	if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG))
    {
		Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
    }

	localFileInputStream = null;
    try {
	    File localFile = (File)target;
	    if (localFile.exists()) {
	    	localFileInputStream = new FileInputStream(localFile);
	    	String str = CommonUtils.streamToString(localFileInputStream);
	    	return new JSONObject(str);
	    }

	    // 2 equals Log.VERBOSE, so the missing-file message appears only when verbose logging is
	    // enabled for this tag.
	    if (Log.isLoggable("FirebaseCrashlytics", 2))
	    {
	      Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
	    }
	} catch (Exception localException) {
		Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", localException);
		return null;
	} finally {
		CommonUtils.closeOrLog(localFileInputStream, "Error while closing settings cache file.");
	}

    return null;
  }
  
  @Override
  public void release()
  {
    ((PlaybackController)target).release();
  }
  
  /**
   * All four arguments are ignored. The call only reaches the client's callback and does nothing
   * when no callback is set.
   */
  @Override
  public void C(String query, int placement, String template, boolean missing)
  {
    a00 listener = ((AdClient)target).callback;
    if (listener != null) {
      listener.o0();
    }
  }
  
  public void onCancel(EventNotifier notifier)
  {
    
  }
  
  /**
   * Clears the item's key and value before queueing it, so a pooled item keeps no references to
   * its last entry. The lock on this adapter serialises recycle calls, because ArrayDeque has no
   * locking of its own.
   */
  public synchronized void recycle(PoolItem poolableConnection)
  {
    poolableConnection.key = null;
    poolableConnection.value = null;
    ((ArrayDeque)target).offer(poolableConnection);
  }
  
  /**
   * Notifies the RecyclerView of the detach and stops any running animation before removal. A null
   * child at that index skips both steps, but removeViewAt still runs with the index.
   */
  public void removeChildAt(int viewIndex)
  {
    RecyclerView recyclerView = (RecyclerView)target;
    View localView = recyclerView.getChildAt(viewIndex);
    if (localView != null)
    {
      androidx.recyclerview.widget.RecyclerViewInternals.dispatchChildDetached(recyclerView, localView);
      localView.clearAnimation();
    }
    recyclerView.removeViewAt(viewIndex);
  }

  /**
   * Starts the model updater from the position that onPositionChanged last stored. The
   * requireNonNull on port makes the call throw if the controller has no port yet.
   */
  @Override
  public void onStart() {
    PlaybackController playbackController = (PlaybackController) target;
    Objects.requireNonNull(playbackController.port);
    playbackController.model_updater.start(playbackController.position);
  }
  
  /**
   * The volume value is not used; the method only throws NullPointerException when the port or the
   * model updater is unset.
   */
  @Override
  public void onVolumeChanged(float paramFloat)
  {
    PlaybackController playbackController = (PlaybackController) target;
    Objects.requireNonNull(playbackController.port);
    Objects.requireNonNull(playbackController.model_updater);
  }
  
  @Override
  public void bind(ValueBinder binder)
  {
    PlaybackController playbackController = (PlaybackController) target;
    Objects.requireNonNull(playbackController.port);
    playbackController.model_updater.bind(binder);
  }
  
  /**
   * Left edge including the decoration inset and the margin: left 100, inset 8 and margin 4 give
   * 88. The view's layout params must be this package's LayoutParams and also a
   * MarginLayoutParams, or a cast throws.
   */
  @Override
  public int getDecoratedLeft(View paramView)
  {
    return paramView.getLeft() - ((LayoutParams)paramView.getLayoutParams()).insets.left - ((ViewGroup.MarginLayoutParams)paramView.getLayoutParams()).leftMargin;
  }
  
  /**
   * Feeds the key bytes, then the long value as 8 big-endian bytes, into the digest; the value 1
   * adds 00 00 00 00 00 00 00 01. The shared buffer is locked and rewound first, because putLong
   * advances the position: without position(0), a second call would overflow the 8-byte buffer,
   * and without the lock, concurrent callers could interleave writes.
   */
  @Override
  public void updateDigest(byte[] paramArrayOfByte, Object paramObject, MessageDigest paramMessageDigest)
  {
    Long localLong = (Long)paramObject;
    paramMessageDigest.update(paramArrayOfByte);
    synchronized ((ByteBuffer)target)
    {
      ((ByteBuffer)target).position(0);
      paramMessageDigest.update(((ByteBuffer)target).putLong(localLong.longValue()).array());
      return;
    }
  }
  
  /**
   * Moves to the item before the current one with smooth scrolling, but only while user input is
   * enabled on the helper's pager. It returns true in every case, so the action counts as handled
   * even when the pager did not move.
   */
  @Override
  public boolean scrollToPrevious(View paramView)
  {
    ViewPager2 pager = (ViewPager2)paramView;
    PagerAccessibility accessibility = (PagerAccessibility)target;
    int previous = pager.getCurrentItem() - 1;
    ViewPager2 viewPager = (ViewPager2)accessibility.viewPager;
    if (viewPager.isUserInputEnabled()) {
      viewPager.setCurrentItem(previous, true);
    }
    return true;
  }
  
  /**
   * Turns an MP4-boxed WebVTT range into cues and delivers them as one batch. Every top-level box
   * starts with an 8-byte header, a size then a type. Cue boxes are opened and their children
   * read, and any other box is skipped by its size minus the header.
   */
  @Override
  public void parseWebvttSamples(byte[] paramArrayOfByte, int paramInt1, int paramInt2, SubtitleParser.OutputOptions paramOutputOptions, Consumer<SampleBatch> paramOutputCallback)
  {
    ParsableByteArray boxReader = (ParsableByteArray)target;
    // The limit is offset plus length, so bytesLeft counts only the requested range: offset 16 and
    // length 40 cover bytes 16 to 55.
    boxReader.reset(paramArrayOfByte, paramInt1 + paramInt2);
    boxReader.setPosition(paramInt1);
    
    ArrayList localArrayList = new ArrayList();
    while (boxReader.bytesLeft() > 0)
    {
      // A trailing fragment of fewer than 8 bytes cannot hold a size and a type, so it throws
      // IllegalArgumentException instead of being read.
      Assertions.checkArgument(boxReader.bytesLeft() >= 8, "Incomplete Mp4Webvtt Top Level box header found.");
      int boxSize = boxReader.readInt();
      // "vttc" box: one cue
      if (boxReader.readInt() == 1987343459)
      {
        // remaining counts the cue box bytes after its header. A 40-byte cue box with one 32-byte
        // child starts at 32, drops to 24 after the child header, then to 0 after its 24-byte
        // payload.
        int remaining = boxSize - 8;
        CharSequence text = null;
        CueBuilder builder = null;
        while (remaining > 0)
        {
          Assertions.checkArgument(remaining >= 8, "Incomplete vtt cue box header found.");
          int childSize = boxReader.readInt();
          int childType = boxReader.readInt();
          remaining -= 8;
          int payloadLength = childSize - 8;
          byte[] data = boxReader.getData();
          int position = boxReader.getPosition();
          String label = Mp4Constants.LABEL;
          // Every child payload is decoded as UTF-8 and skipped, whatever its type, so child boxes
          // of other types are consumed with no effect.
          String payload = new String(data, position, payloadLength, StandardCharsets.UTF_8);
          boxReader.skipBytes(payloadLength);
          remaining -= payloadLength;
          // "sttg" box: cue settings
          if (childType == 1937011815)
          {
            // Each settings box replaces the builder from any earlier settings box in the same
            // cue.
            p8_2 settings = new p8_2();
            CueParser.parseSettings(payload, settings);
            builder = settings.a();
            continue;
          }
          // "payl" box: cue text
          if (childType == 1885436268)
          {
            // If a cue holds several payload boxes, only the text of the last one survives.
            text = CueParser.parseText(null, payload.trim(), Collections.EMPTY_LIST);
          }
        }
        // A cue with no payload box gets empty text instead of null.
        if (text == null) {
          text = "";
        }
        Cue cue;
        // When settings were parsed, the cue text goes onto that builder and alignment is cleared
        // before building. Otherwise a fresh, unparsed settings object supplies the builder.
        if (builder != null)
        {
          builder.text = text;
          builder.alignment = null;
          cue = builder.build();
        }
        else
        {
          Pattern pattern = WebvttCueParser.CUE_HEADER_PATTERN;
          p8_2 settings = new p8_2();
          settings.c = text;
          cue = settings.a().build();
        }
        localArrayList.add(cue);
        continue;
      }
      // Box of another type: the size minus the 8 header bytes already read is skipped.
      boxSize -= 8;
      boxReader.skipBytes(boxSize);
    }
    // The callback runs even when no cue was found, receiving an empty list. Both time arguments
    // carry the same constant.
    paramOutputCallback.accept(new SampleBatch(localArrayList, -9223372036854775807L, -9223372036854775807L));
  }
  
  /**
   * Drops every pending hover message, finds the entry whose pending callback is this tracker, and
   * posts an action 200 ms later along with the following entry, or null if the entry is last. The
   * tracker is the message token, so cancelPending can remove exactly that action. If the tracker
   * is not in the list, nothing is posted, but the earlier clear has already happened.
   */
  @Override
  public void scheduleCallback(PendingCallback tracker, CallbackResult callback)
  {
    PopupMenuController controller = (PopupMenuController)target;
    Handler handler = controller.hoverHandler;
    // A null token removes all callbacks and messages on this handler, so after the call the only
    // action pending from this method is the new one.
    handler.removeCallbacksAndMessages(null);
    ArrayList callbacks = controller.entries;
    int i = callbacks.size();

    int index = -1;
    for (int j = 0; j < i; j++)
    {
      CallbackEntry callbackEntry = (CallbackEntry)callbacks.get(j);
      if (tracker == callbackEntry.pending) {
        index = j;
        break;
      }
    }
    if (index == -1) {
      return;
    }
    CallbackEntry next;
    if (index + 1 < callbacks.size()) {
      next = (CallbackEntry)callbacks.get(index + 1);
    } else {
      next = null;
    }
    handler.postAtTime(new DelayedAction(this, next, callback, tracker, 12, false), tracker, SystemClock.uptimeMillis() + 200L);
  }
  
  /**
   * Position 0 sets the at-start flag, which this method only ever sets. The new position is
   * stored before the updater runs, so the update and a later onStart use it.
   */
  @Override
  public void onPositionChanged(boolean playing, long position)
  {
    if (position == 0L) {
      ((PlaybackController)target).atStart = true;
    }
    PlaybackController controller = (PlaybackController)target;
    controller.position = position;
    Objects.requireNonNull(controller.port);
    ((PlaybackController)target).model_updater.update();
  }
  
  /**
   * Builds a new transport factory on each call, from the provider's context and the schema
   * version, so callers never share an instance from here.
   */
  @Override
  public Object get()
  {
    Context localContext = (Context)((InstanceProvider)target).get();
    int version = Integer.valueOf(TransportFactory.SCHEMA_VERSION);
    return new TransportFactory(version, localContext, "com.google.android.datatransport.events");
  }
  
  /**
   * Removes only the messages posted with this tracker as their token, meaning the action
   * scheduleCallback queued for it; the menu item is ignored.
   */
  @Override
  public void cancelPending(PendingCallback tracker, MenuItem callback)
  {
    ((PopupMenuController)target).hoverHandler.removeCallbacksAndMessages(tracker);
  }
  
  /**
   * Writes a params object describing the byte array. Bodies under 10000 bytes are embedded as
   * Base64 with default flags, which wrap lines. Larger bodies appear only as an MD5 digest of
   * that Base64 text. The length in raw bytes is always written. A 12000-byte array, for example,
   * writes bodydigest and a bodylength of 12000. If the digest helper returns null, that field is
   * left out.
   */
  @Override
  public void writeJson(JsonWriter paramJsonWriter) throws IOException
  {
    Object config = BackendConfig.INSTANCE;
    paramJsonWriter.name("params").beginObject();
    byte[] arrayOfByte = (byte[])target;
    int i = arrayOfByte.length;
    String bodyBase64 = Base64.encodeToString(arrayOfByte, 0);
    if (i < 10000)
    {
      paramJsonWriter.name("body").value(bodyBase64);
    }
    else
    {
      String digest = DigestUtils.digest(bodyBase64, "MD5");
      if (digest != null) {
        paramJsonWriter.name("bodydigest").value(digest);
      }
    }
    paramJsonWriter.name("bodylength").value(i);
    paramJsonWriter.endObject();
  }
  
  @Override
  public void onRangeChanged(int startIndex, int count)
  {
    PlaybackController controller = (PlaybackController)target;
    Objects.requireNonNull(controller.port);
    controller.model_updater.updateRange(startIndex, count);
  }
  
  @Override
  public int getItemCount()
  {
    return ((LayoutManager)target).getPaddingLeft();
  }
  
  /**
   * Only nested selections pass the position on to the tracker; otherwise the tracker is merely
   * checked for null.
   */
  public void dispatchSelect(int position, boolean nested) {
    ew1 tracker = (ew1)target;
    if (nested) {
      tracker.a(position);
      return;
    }
    Objects.requireNonNull(tracker);
  }

  public ViewHolder findViewHolder(int position) { return null; }

  @Override
  public int getChildCount() {
    LayoutManager layoutManager = (LayoutManager)target;
    return layoutManager.width - layoutManager.getPaddingRight();
  }
  
  public ViewHolder getViewHolder(int position) {
    return null;
  }
  
  /**
   * The long argument is a wall-clock start time in milliseconds, and the reported duration is now
   * minus that time: a start at 1000 reported at 1250 gives 250.
   */
  @Override
  public void q(int paramInt, long paramLong, String paramString)
  {
    long elapsed = System.currentTimeMillis() - paramLong;
    ((TimingTracker)target).reporter.report(paramInt, elapsed, null, null, paramString);
  }
  
  public SessionHolder getCore()
  {
    return (SessionHolder)target;
  }
  
  @Override
  public View getChildAt(int index)
  {
    return ((LayoutManager)target).getChildAt(index);
  }
  
  public int getVersion()
  {
    return 1;
  }
  
  /**
   * The mirror of getDecoratedLeft: right 200, inset 8 and margin 4 give 212.
   */
  @Override
  public int getDecoratedRight(View paramView)
  {
    return paramView.getRight() + ((LayoutParams)paramView.getLayoutParams()).insets.right + ((ViewGroup.MarginLayoutParams)paramView.getLayoutParams()).rightMargin;
  }
  
  /**
   * Checks and stores the position and the file size on the file spec, then posts a message with
   * what set to 4 to the loader's handler. The position must be non-negative or equal that exact
   * negative constant, and the size must be positive or -1. Each check runs before its own store,
   * so a bad position throws before anything changes, but a bad size throws after the position is
   * already written.
   */
  public void seekTo(long paramLong1, long paramLong2)
  {
    RecorderTask localRecorderTask = (RecorderTask)target;
    x8_2 localFileSpec = localRecorderTask.fileSpec;
    Objects.requireNonNull(localFileSpec);
    Assertions.checkArgument(paramLong1 >= 0L || paramLong1 == -9223372036854775807L);
    localFileSpec.i = paramLong1;
    boolean bool = paramLong2 > 0L || paramLong2 == -1L;
    Assertions.checkArgument(bool, "Invalid file size = " + paramLong2);
    localFileSpec.n = paramLong2;
    LoaderThread loader = localRecorderTask.loader;
    Objects.requireNonNull(loader);
    // The loader thread must still be alive, or the state check throws instead of queuing a
    // message that no thread would handle.
    Assertions.checkState(loader.thread.isAlive(), "Internal thread is dead.");
    HandlerWrapper handlerWrapper = loader.handler;
    Objects.requireNonNull(handlerWrapper);
    MessageBuilder message = HandlerWrapper.newMessage();
    message.message = handlerWrapper.handler.obtainMessage(4, 0, 0, null);
    message.send();
  }
  
  /**
   * Uses the same elapsed-time calculation as q, but records only the code and the duration.
   */
  @Override
  public void x(int paramInt, long paramLong)
  {
    long elapsed = System.currentTimeMillis() - paramLong;
    ((TimingTracker)target).reporter.record(paramInt, elapsed);
  }
  
  public boolean onTransact(int paramInt1, int paramInt2, Bundle paramBundle)
  {
    return false;
  }
}
