/*
 * Drives CremaBookSyncManager and CremaSyncUtil against a stub sync server behind StubServer's
 * /crema context. That context is wrapped so a static flag can make RequestEbookSync fail with
 * HTTP 500. setUp points the singleton manager at a fresh DBHelper and a listener that records
 * "success identify" or "failed code identify" and keeps the reported book. await polls the main
 * looper until an event or dialog appears. Most tests take a new user number from a static counter
 * so that positions stored on the server by earlier tests do not interfere.
 */
package com.garvirio.crema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.CremaSyncUtil;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CremaSyncHandler;
import stubserver.StubServer;

/** The sync jobs of com.garvirio.crema against the stub sync server (stubserver.CremaSyncHandler). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CremaSyncJobsTest {
	/** Started once and kept: Const.SYNC_SERVICE_URL is read once per class loader. */
	private static StubServer server;
	/**
	 * Static, so user numbers stay unique across the test instances that share the one server.
	 */
	private static int users;

	private Application app;
	private DBHelper db;
	private final List<String> events = new ArrayList<>();
	private BookInfo reported;

	/** While set, the stub answers RequestEbookSync with an HTTP error. */
	private static volatile boolean failEbookSync;

	@BeforeClass
	public static void startServer() throws Exception {
		// An existing server is kept, because its URL has already been read and must stay the one
		// answering.
		if (server != null) return;
		server = StubServer.start();
		HttpHandler sync = new CremaSyncHandler();
		server.http().removeContext("/crema");
		server.http().createContext("/crema", ex -> {
			// Only RequestEbookSync is failed, and only while the flag is set; every other request
			// goes to the stub handler.
			if (failEbookSync && ex.getRequestURI().getPath().endsWith("/RequestEbookSync")) {
				StubServer.send(ex, 500, "text/plain", "e-book sync down");
			} else {
				sync.handle(ex);
			}
		});
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
		// The manager is a singleton, so context, database and listener are rebound to the current
		// test's objects every time.
		CremaBookSyncManager manager = CremaBookSyncManager.getInstance();
		manager.setContxt(app);
		manager.setDBHelper(db);
		manager.setBookSyncListener(new CremaBookSyncManager.CremaSyncListener() {
			public void syncBookInfoSuccess(String identify, BookInfo book) {
				events.add("success " + identify);
				reported = book;
			}

			public void syncBookInfoFailed(int errorcd, String message, String identify) {
				events.add("failed " + errorcd + " " + identify);
			}
		});
	}

	@After
	public void closeDb() {
		db.close();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of a 5 ms sleep plus a looper idle, so at least five seconds before
		// giving up.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop so that a timeout fails with a message.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The local record of book E1 for a new user, saved, at the given position. */
	private BookInfo book(String userNo, String startPath) {
		BookInfo b = new BookInfo();
		b.ebookId = "E1";
		b.storeId = "S1";
		b.userNo = userNo;
		b.title = "책 한 권";
		b.contentsType = "EPUB";
		b.ebookSeq = "11";
		b.chapterNo = "2";
		b.startPath = startPath;
		b.startOffset = "5";
		b.favor = "0";
		b.lastReadPercent = "10";
		// Written to the database before returning, so sync code that looks up E1 finds this row.
		db.updateBookInfo(b);
		return b;
	}

	private void sync(BookInfo b, String identify) throws InterruptedException {
		events.clear();
		CremaBookSyncManager.getInstance().setsyncdBookInfo(b);
		CremaBookSyncManager.getInstance().syncLastPage(identify);
		// Waits for either a listener event or a dialog, because a first sync that conflicts with
		// the server asks the user instead of reporting.
		await(() -> !events.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	/** Another device uploaded /ch3.xhtml; this one first syncs at /ch1.xhtml: the dialog asks. */
	private AlertDialog firstSyncAgainstOtherDevice() throws InterruptedException {
		String user = "u" + ++users;
		// The upload plays the other device, leaving /ch3.xhtml on the server for this user.
		sync(book(user, "/ch3.xhtml"), "lastpagesyncUp");
		assertEquals(List.of("success lastpagesyncUp"), events);
		// Same user and book, but /ch1.xhtml locally: the positions differ, so no event arrives
		// and the dialog is shown instead.
		sync(book(user, "/ch1.xhtml"), "lastpagesyncFrist");
		assertEquals(List.of(), events);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(com.garvirio.crema.publicmodule.R.string.lastpage_sync_alert_title),
				shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void firstSyncYesTakesServerPosition() throws Exception {
		// The positive button takes the server's position.
		firstSyncAgainstOtherDevice().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("success lastpagesyncFrist"), events);
		assertEquals("/ch3.xhtml", reported.startPath);
		BookInfo saved = db.selectBookInfoByebookId("E1");
		assertEquals("/ch3.xhtml", saved.startPath);
		assertEquals("1", saved.lastPageSyncSeq);
	}

	@Test
	public void firstSyncNoKeepsLocalPosition() throws Exception {
		// The negative button keeps the local position but still stores the server's sequence.
		firstSyncAgainstOtherDevice().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("success lastpagesyncFrist"), events);
		BookInfo saved = db.selectBookInfoByebookId("E1");
		assertEquals("/ch1.xhtml", saved.startPath);
		assertEquals("1", saved.lastPageSyncSeq);
	}

	@Test
	public void uploadReachesServerAndFirstSyncAtSamePositionAsksNothing() throws Exception {
		BookInfo b = book("u" + ++users, "/ch3.xhtml");
		// The favourite flag is uploaded along with the position.
		b.favor = "1";
		sync(b, "lastpagesyncUp");
		assertEquals(List.of("success lastpagesyncUp"), events);

		BookInfo other = book(b.userNo, "/ch3.xhtml");
		// The local position equals the server's, so the first sync reports directly with no
		// dialog.
		sync(other, "lastpagesyncFrist");
		assertEquals(List.of("success lastpagesyncFrist"), events);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// the listener and the database both get the server's record
		assertEquals("1", reported.lastPageSyncSeq);
		assertEquals("1", reported.favor);
		assertEquals("1", db.selectBookInfoByebookId("E1").favor);
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		BookInfo noSeq = book("u" + ++users, "/a");
		// A sequence of "0" makes the upload fail with -1.
		noSeq.ebookSeq = "0";
		sync(noSeq, "lastpagesyncUp");
		assertEquals(List.of("failed -1 lastpagesyncUp"), events);

		// An empty user number also makes the first sync fail with -1.
		sync(book("", "/a"), "lastpagesyncFrist");
		assertEquals(List.of("failed -1 lastpagesyncFrist"), events);
	}

	@Test
	public void failedEbookSyncAfterTheUploadIsReportedUnderTheCallersIdentify() throws Exception {
		// The finally block resets the static flag even if sync throws, so later tests see a
		// working e-book sync.
		failEbookSync = true;
		try {
			sync(book("u" + ++users, "/a"), "lastpagesyncUp");
		} finally {
			failEbookSync = false;
		}
		assertEquals(List.of("failed 500 lastpagesyncUp"), events); // the e-book sync's own error
	}

	@Test
	public void firstSyncOfABookNotSavedLocallyKeepsItsPosition() throws Exception {
		BookInfo unsaved = book("u" + ++users, "/ch2.xhtml");
		// Saved as E1 by book() and only then renamed, so no local E9 row exists and the given
		// position is reported unchanged.
		unsaved.ebookId = "E9";
		sync(unsaved, "lastpagesyncFrist");
		assertEquals(List.of("success lastpagesyncFrist"), events);
		assertEquals("/ch2.xhtml", reported.startPath);
	}

	/** An answer listing another local book before the current one still reports the current one. */
	@Test
	public void firstSyncAnswerWithSeveralLocalBooksReportsTheCurrentOne() throws Exception {
		BookInfo other = book("u" + ++users, "/x");
		other.ebookId = "E2";
		// book() first saved this record as E1; saving again with the new id adds an E2 row, and
		// the next call writes E1 again at /ch1.xhtml.
		db.updateBookInfo(other);
		BookInfo current = book(other.userNo, "/ch1.xhtml");
		CremaBookSyncManager.getInstance().setsyncdBookInfo(current);
		// Shared fields of both last-page entries; only startPath differs between them.
		String page = "\"syncType\":\"1\",\"chapterNo\":\"2\",\"statusCd\":\"U\",\"seq\":\"3\",\"startPath\":";
		ResLastReadPageSync res = new com.google.gson.Gson().fromJson("{\"resultCode\":\"1\",\"syncEbookList\":["
				+ "{\"ebookId\":\"E2\",\"favor\":\"1\",\"syncLastpage\":{" + page + "\"/x\"}},"
				+ "{\"ebookId\":\"E1\",\"favor\":\"0\",\"syncLastpage\":{" + page + "\"/ch1.xhtml\"}}]}",
				ResLastReadPageSync.class);
		// The private static listener is fetched by reflection and fed a prepared answer,
		// bypassing the network.
		Field field = CremaBookSyncManager.class.getDeclaredField("syncConnListener");
		field.setAccessible(true);
		events.clear();
		((JHHttpConnection.IConnListener) field.get(null)).connectionSuccess(
				new CremaDataSet<ResLastReadPageSync>(ResLastReadPageSync.class) {{ _data = res; }}, "lastpagesyncFrist");
		assertEquals(List.of("success lastpagesyncFrist"), events);
		// The reported book is E1 even though E2 comes first in the answer, while E2's favourite
		// flag from the answer is still saved.
		assertEquals("E1", reported.ebookId);
		assertEquals("1", db.selectBookInfoByebookId("E2").favor);
	}

	/** The README's example: first sync, the reader moves on, the current record is uploaded. */
	@Test
	public void readmeExampleUploadsTheNewPosition() throws Exception {
		String user = "u" + ++users;
		// With no record on the server for this new user, the first sync succeeds without asking.
		sync(book(user, "/ch1.xhtml"), "lastpagesyncFrist");
		assertEquals(List.of("success lastpagesyncFrist"), events);
		BookInfo moved = db.selectBookInfoByebookId("E1");
		moved.startPath = "/ch5.xhtml";
		db.updateBookInfo(moved);
		// Read back from the database so that the upload carries the record as the first sync left
		// it.
		sync(db.selectBookInfoByebookId("E1"), "lastpagesyncUp");
		assertEquals(List.of("success lastpagesyncUp"), events);
		sync(book(user, "/ch5.xhtml"), "lastpagesyncFrist"); // the server's position is the new one: no dialog
		assertEquals(List.of("success lastpagesyncFrist"), events);
	}

	@Test
	public void statusCodeSentFollowsSequenceAndIdentify() throws Exception {
		BookInfo b = book("u" + ++users, "/a");
		sync(b, "lastpagesyncUp");
		b.lastPageSyncSeq = "4";
		sync(b, "lastpagesyncFrist");
		sync(b, "lastpagesyncUp");
		List<String> codes = new ArrayList<>();
		// Each lastPageUpload log line is the 23-character prefix "===== lastPageUpload : "
		// followed by the request's JSON; both identifies log one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("redpig")) {
			if (!item.msg.startsWith("===== lastPageUpload : ")) continue;
			JsonObject req = new JsonParser().parse(item.msg.substring(23)).getAsJsonObject();
			codes.add(req.getAsJsonArray("syncEbookList").get(0).getAsJsonObject()
					.getAsJsonObject("syncLastpage").get("statusCd").getAsString());
		}
		// C for the first upload of a record the test never gave a sequence, S for the first sync
		// once the sequence is 4, U for the upload after it.
		assertEquals(List.of("C", "S", "U"), codes);
	}

	@Test
	public void annotateSyncMergesBothDevicesIntoTheDatabase() throws Exception {
		BookInfo b = book("u" + ++users, "/a");
		CremaBookSyncManager.getInstance().setsyncdBookInfo(b);
		ContentValues mark = new ContentValues();
		mark.put("startPath", "/ch2.xhtml");
		mark.put("statusCd", "C");
		// A local bookmark marked with statusCd C, to be merged by the annotation sync.
		db.insertAnnotation("E1", DBHelper.KIND_BOOKMARK, mark);
		events.clear();
		CremaBookSyncManager.getInstance().syncAnnotatePage("annotatesyncDown");
		await(() -> !events.isEmpty());
		assertEquals(List.of("success annotatesyncDown"), events);
		String seq = db.selectAnnotations("E1", DBHelper.KIND_BOOKMARK).get(0).getAsString("seq");
		// After the sync the bookmark carries a sequence it did not have when inserted.
		assertFalse(seq.isEmpty());

		// the other device has only a memo: afterwards it holds both
		db.replaceAnnotations("E1", DBHelper.KIND_BOOKMARK, List.of());
		ContentValues memo = new ContentValues();
		memo.put("memo", "다시 읽기");
		memo.put("selectedText", "첫 문장");
		db.insertAnnotation("E1", DBHelper.KIND_MEMO, memo);
		events.clear();
		CremaBookSyncManager.getInstance().syncAnnotatePage("annotatesyncDown");
		await(() -> !events.isEmpty());
		List<ContentValues> marks = db.selectAnnotations("E1", DBHelper.KIND_BOOKMARK);
		assertEquals(1, marks.size());
		assertEquals(seq, marks.get(0).getAsString("seq"));
		// The bookmark comes back from the server with the same sequence and position, and the
		// memo is kept beside it.
		assertEquals("/ch2.xhtml", marks.get(0).getAsString("startPath"));
		List<ContentValues> memos = db.selectAnnotations("E1", DBHelper.KIND_MEMO);
		assertEquals(1, memos.size());
		assertEquals("다시 읽기", memos.get(0).getAsString("memo"));
	}

	@Test
	public void favoriteSyncIsStoredAndAnswered() throws Exception {
		BookInfo b = book("u" + ++users, "/a");
		b.favor = "1";
		List<Object> answers = new ArrayList<>();
		CremaSyncUtil.requestFavoriteSync(db, app, b, new JHHttpConnection.IConnListener() {
			public void connectionSuccess(JHHttpConnection.IDataSet data, String identify) {
				// Successful answers are stored as the parsed data, failures as "code message"
				// text, so the cast below fails if the request failed.
				answers.add(((CremaDataSet<?>) data).getData());
			}

			public void connectionProgress(int current, int total) {
			}

			public void connectionFailed(int errcode, String errmsg, String identify) {
				answers.add(errcode + " " + errmsg);
			}
		});
		await(() -> !answers.isEmpty());
		ResBookSyncList res = (ResBookSyncList) answers.get(0);
		assertTrue(res.isSuccess());
		assertNotNull(res.syncEbookList.get(0).lastUpdateDate);
		assertEquals("1", res.syncEbookList.get(0).favor);
		// The server's record echoes the favourite flag with status U and a non-null update date.
		assertEquals("U", res.syncEbookList.get(0).statusCd);
	}
}
