/*
 * Checks the helper module of com.garvirio.crema on its own. It covers AsyncDownloader against a
 * stub file server, the AsyncFileLoaderManager queue, SharedPath, JHPreferenceManager, both
 * SecurityUtil classes, and the encrypted request and response sync objects. Only the downloader
 * uses the StubServer started once for the class. The polling helper is borrowed from
 * CremaSyncJobsTest.
 */
package com.garvirio.crema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp;
import com.garvirio.crema.lunar.sync.connection.response.ResBaseObject;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.network.downloader.AsyncFileloader;
import com.garvirio.crema.module.util.SecurityUtil;
import com.garvirio.crema.module.util.SharedPath;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Downloads, loaders, paths, preferences, ciphers and the encrypted sync objects of com.garvirio.crema. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CremaModuleTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void downloaderSavesFileWithProgressOrFails() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		List<String> events = new ArrayList<>();
		// Records each callback as text so that order can be asserted: progress as "current/size",
		// then either "success path" or "failed".
		AsyncDownloader.IDownloadListener listener = new AsyncDownloader.IDownloadListener() {
			public void downloadProgress(String url, int current, int fileSize) {
				events.add(current + "/" + fileSize);
			}

			public void downloadSuccess(String url, String savePath) {
				events.add("success " + savePath);
			}

			public void downloadFailed(String url) {
				events.add("failed");
			}
		};
		File file = new File(dir, "book.epub");
		AsyncDownloader downloader = new AsyncDownloader();
		downloader.addDownloadListener(listener);
		// The size query asks the stub for a 5000-byte body.
		downloader.execute(server.baseUrl() + "/crema/files/book.epub?size=5000", file.getPath());
		CremaSyncJobsTest.await(() -> events.size() > 0 && events.get(events.size() - 1).startsWith("success"));
		// The event just before the success is the last progress report, which must show all 5000
		// of 5000 bytes.
		assertEquals("5000/5000", events.get(events.size() - 2));
		byte[] data = Files.readAllBytes(file.toPath());
		assertEquals(5000, data.length);
		// The body's byte at index i is expected to be i mod 251: for the last byte, 4999 % 251 =
		// 230, which is -26 as a signed byte.
		assertEquals((byte) (4999 % 251), data[4999]);

		events.clear();
		File missing = new File(dir, "missing.epub");
		downloader = new AsyncDownloader();
		downloader.addDownloadListener(listener);
		// Without a size query the file does not exist on the stub; the download must report
		// failure and leave no file behind.
		downloader.execute(server.baseUrl() + "/crema/files/missing.epub", missing.getPath());
		CremaSyncJobsTest.await(() -> events.contains("failed"));
		assertFalse(missing.exists());

		// the connection closes after 2000 of the announced 5000 bytes: a failure, not a success
		server.http().createContext("/short", ex -> {
			// Announces a Content-Length of 5000 before only 2000 bytes follow.
			ex.sendResponseHeaders(200, 5000);
			ex.getResponseBody().write(new byte[2000]);
			ex.close(); // short of the announced length: the connection is dropped
		});
		events.clear();
		downloader = new AsyncDownloader();
		downloader.addDownloadListener(listener);
		downloader.execute(server.baseUrl() + "/short", new File(dir, "short.epub").getPath());
		// Waits for either outcome, so a wrongly reported success ends the wait and fails the
		// assertion below rather than timing out.
		CremaSyncJobsTest.await(() -> events.contains("failed") || events.stream().anyMatch(e -> e.startsWith("success")));
		assertTrue(events.contains("failed"));
	}

	@Test
	public void fileLoadersDecodeAndResizeOneAtATime() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		AsyncFileLoaderManager manager = AsyncFileLoaderManager.getInstance();
		List<String> sizes = new ArrayList<>();
		// The 1280x800 image is expected back halved at 640x400, while the 300x200 one is kept at
		// its size.
		for (int[] size : new int[][] {{1280, 800}, {300, 200}}) {
			File png = new File(dir, size[0] + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			AsyncFileloader loader = new AsyncFileloader();
			loader.setFilePath(png.getPath());
			loader.setAsyncFileLoaderListener(bitmap -> {
				sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
				// The test expects the loaders to finish one at a time in the order added, each
				// releasing its turn through complete.
				manager.complete(loader);
			});
			manager.add(loader);
		}
		CremaSyncJobsTest.await(() -> sizes.size() == 2);
		assertEquals(List.of("640x400", "300x200"), sizes);
	}

	@Test
	public void sharedPathMakesDirectoriesAndHashedNames() {
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/covers";
		// Registering the key also creates the directory.
		SharedPath.addPath(SharedPath.CACHE_PATH_KEY, dir);
		assertTrue(new File(dir).isDirectory());
		// generateHashPath appends a 64-hex-digit digest of the name to the registered directory.
		assertEquals(dir + "/ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				SharedPath.generateHashPath("abc", SharedPath.CACHE_PATH_KEY));
		// generatePath only prefixes the registered directory to the given path.
		assertEquals(dir + "/a/b", SharedPath.generatePath("/a/b", SharedPath.CACHE_PATH_KEY));
	}

	@Test
	public void preferencesKeepValuesAndEncodeMarkedKeys() {
		Application app = RuntimeEnvironment.getApplication();
		JHPreferenceManager pref = JHPreferenceManager.getInstance(app, "crema");
		// Keys accepted by this predicate, here only "token", are stored encoded; all others are
		// stored as they are.
		pref.setEncryptionKey(key -> key.equals("token"));
		pref.setString("token", "비밀 값");
		pref.setString("name", "plain");
		// 5000000000 is beyond the int range, so the value shows longs are kept in full.
		pref.setLong("size", 5000000000L);
		pref.setBoolean("done", true);
		assertEquals("비밀 값", pref.getString("token"));
		assertEquals("plain", pref.getString("name"));
		// Reading the raw SharedPreferences shows the marked value is not stored as plain text.
		assertNotEquals("비밀 값", app.getSharedPreferences("crema", 0).getString("token", null));
		assertEquals(5000000000L, pref.getLong("size"));
		assertTrue(pref.getBoolean("done"));
		pref.allClear();
		// After allClear, a missing string reads back as an empty string.
		assertEquals("", pref.getString("name"));
	}

	@Test
	public void ciphersRoundTrip() throws Exception {
		// Korean text checks that multibyte UTF-8 survives each cipher round trip.
		String text = "마지막 페이지 42";
		assertEquals(text, SecurityUtil.decryptBlowfish(SecurityUtil.encryptBlowfish(text, "blowfish-key"), "blowfish-key"));
		assertEquals(text, SecurityUtil.decryptDES(SecurityUtil.encryptDES(text, "8bytekey"), "8bytekey"));
		// 24 bytes form the three 8-byte keys that Triple DES takes.
		String key24 = "0123456789abcdefghijklmn";
		assertEquals(text, SecurityUtil.decryptTripleDES(SecurityUtil.encryptTripleDES(text, key24), key24));
		assertEquals(text, SecurityUtil.decryptAES128(SecurityUtil.encryptAES128(text, "0123456789abcdef"), "0123456789abcdef"));
		byte[] iv = "12345678".getBytes();
		String cbc = SecurityUtil.encryptTripleDesCBC(key24.getBytes(), iv, text, "utf-8");
		assertEquals(text, SecurityUtil.decryptTripleDesCBC(key24.getBytes(), iv, cbc, "utf-8"));
		byte[] iv16 = "1234567812345678".getBytes(); // only the first 8 bytes are the IV, both ways
		assertEquals(text, SecurityUtil.decryptTripleDesCBC(key24.getBytes(), iv16,
				SecurityUtil.encryptTripleDesCBC(key24.getBytes(), iv16, text, "utf-8"), "utf-8"));
		// the sync objects' cipher is the same one under the key and IV set once
		com.garvirio.crema.module.network.security.SecurityUtil.setTripleDesKeyAndIV(key24.getBytes(), iv);
		// With the same key, IV and text, CBC output is deterministic, so equal ciphertexts show
		// that the two classes agree.
		assertEquals(cbc, com.garvirio.crema.module.network.security.SecurityUtil.encryptTripleDesCBC(text, "utf-8"));
		// HMAC-SHA1 of the message under "key", compared as lowercase hex.
		assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", SecurityUtil.toHexString(
				SecurityUtil.HMAC_SHA1("The quick brown fox jumps over the lazy dog", "key")));
	}

	@Test
	public void syncObjectsEncodeAndDecodeNestedObjectsAndLists() {
		// Runs before any sync object is built or encoded.
		CremaJsonObject.init();
		ReqLastReadPageUp req = new ReqLastReadPageUp();
		// SyncEbook and SyncStatus are inner classes, so they are created through the request
		// instance.
		ReqLastReadPageUp.SyncEbook ebook = req.new SyncEbook();
		ebook.ebookId = "E1";
		ebook.syncLastpage.startPath = "/ch3.xhtml";
		ReqLastReadPageUp.SyncStatus status = req.new SyncStatus();
		status.lastUpdateDate = "2024-05-01 10:00:00";
		ebook.syncStatusList.add(status);
		req.setEbookList(ebook);
		req.storeId = "가게";
		// Encodes string fields in place, including those nested in the ebook, its last page and
		// its status list; deviceInfo.deviceId also gets a non-empty value.
		req.encodeValues("utf-8");
		assertNotEquals("가게", req.storeId);
		assertNotEquals("/ch3.xhtml", ebook.syncLastpage.startPath);
		assertNotEquals("2024-05-01 10:00:00", status.lastUpdateDate);
		assertNotEquals("", req.deviceInfo.deviceId);
		// Decoding restores every field checked above to its original value.
		req.decodeValues("utf-8");
		assertEquals("가게", req.storeId);
		assertEquals("/ch3.xhtml", ebook.syncLastpage.startPath);
		assertEquals("2024-05-01 10:00:00", status.lastUpdateDate);

		// an encrypted answer read back into typed nested objects
		ResLastReadPageSync res = new ResLastReadPageSync();
		res.resultCode = "1";
		ResLastReadPageSync.EbookInfo info = res.new EbookInfo();
		ResLastReadPageSync.EbookInfo.LastPageEbookList entry = info.new LastPageEbookList();
		entry.ebookId = "E1";
		entry.syncLastpage = info.new Lastpage();
		entry.syncLastpage.startPath = "/ch9.xhtml";
		entry.syncStatusList = new ArrayList<>();
		ResLastReadPageSync.EbookInfo.StatusList entryStatus = info.new StatusList();
		entryStatus.syncTypeCd = "0";
		entry.syncStatusList.add(entryStatus);
		res.syncEbookList = new ArrayList<>();
		res.syncEbookList.add(entry);
		// Encoded like a server reply, so process has to decode it back into typed nested objects.
		res.encodeValues("utf-8");
		CremaDataSet<ResLastReadPageSync> dataSet = new CremaDataSet<>(ResLastReadPageSync.class);
		assertTrue(dataSet.process(res.toJson().getBytes()));
		ResLastReadPageSync read = dataSet.getData();
		assertTrue(read.isSuccess());
		assertEquals("/ch9.xhtml", read.syncEbookList.get(0).syncLastpage.startPath);
		assertEquals("0", read.syncEbookList.get(0).syncStatusList.get(0).syncTypeCd);
		// Bytes that are not JSON make process return false.
		assertFalse(new CremaDataSet<>(ResLastReadPageSync.class).process("not json".getBytes()));
	}

	@Test
	public void isSuccessOnlyForPositiveCodes() {
		// Only "1" is shown to count as success; zero and a negative code do not.
		ResBaseObject res = new ResBaseObject();
		res.resultCode = "1";
		assertTrue(res.isSuccess());
		res.resultCode = "0";
		assertFalse(res.isSuccess());
		res.resultCode = "-1";
		assertFalse(res.isSuccess());
	}
}
