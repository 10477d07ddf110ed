/*
 * Drives UnDrmHelper against a local server started once for the whole class. Each test gets a
 * helper set up with the Robolectric application, a fresh temporary base directory, fixed book,
 * device and order ids, and URLs. The main test then initialises the book and runs the DRM step
 * until the licence server refuses it, collects the progress broadcasts, reads files and removes
 * the book directory. Because DrmLicenceHandler.REQUESTS grows over the whole run, each test notes
 * its size first and reads only the requests made after that point.
 */
package com.lanbevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.DrmLicenceHandler;
import stubserver.StubServer;

/** UnDrmHelper over the native stand-in (stubs/native) and the licence stand-in of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UnDrmHelperTest {
	/**
	 * Shared by every test: startServer sets it before the first test and stopServer closes it
	 * after the last one.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The auth URL comes from the undrm.authUrl system property and is null when that property is
	 * unset. The download URL points at the shared server. Each call makes a new temporary
	 * directory, so book paths never collide between tests.
	 */
	private static UnDrmHelper helper(Application app) throws Exception {
		UnDrmHelper helper = new UnDrmHelper();
		helper.setContext(app);
		File base = Files.createTempDirectory("books").toFile();
		// deleteOnExit removes the directory only if it is empty when the JVM exits.
		base.deleteOnExit();
		helper.setBookBasePath(base.getPath());
		helper.setUUID("book-7");
		helper.setDeviceID("device-3");
		helper.setOrderCD("order-9");
		helper.setAuthUrl(System.getProperty("undrm.authUrl"));
		helper.setDownURL(server.baseUrl() + "/down/book-7.epub");
		return helper;
	}

	@Test
	public void openingABookEndsInTheLicenceRefusal() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UnDrmHelper helper = helper(app);
		// The size of REQUESTS before this test is the index of the first request the test makes.
		int asked = DrmLicenceHandler.REQUESTS.size();

		// Here a return of 0 means success. The book path is the base path plus the UUID (see
		// uuidBuildsTheBookPathUnderTheBase), and after this call it must exist as a directory.
		assertEquals(0, helper.initBook(helper.getAuthUrl(), helper.getDownURL()));
		File root = new File(helper.getDownloadBookPath());
		assertEquals(root.getPath(), helper.getRootContentPath());
		assertTrue(root.isDirectory());

		// A non-zero return means failure. The message carries the server's 403 reason, quoting
		// the book and device ids that were sent.
		assertNotEquals(0, helper.startDrmProcess());
		assertEquals("licence refused (403): no licence for book book-7 on device device-3",
				helper.getErrorMessage());
		assertNull(helper.getDecFileKey());
		// Reading at index asked gets the licence request made by this test, not one left over
		// from an earlier test.
		Map<String, String> request = DrmLicenceHandler.REQUESTS.get(asked);
		assertEquals("/drm/licence", request.get("path"));
		assertEquals("order-9", request.get("orderCd"));

		List<String> progress = new ArrayList<>();
		// Robolectric keeps every broadcast the app sent, so the loop filters by action. A value
		// of -1 marks a missing extra.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (UnDrmHelper.BROADCAST_UNDRM_FILTER.equals(intent.getAction())) {
				progress.add(intent.getIntExtra(UnDrmHelper.BROADCAST_UNDRM_CURRENT, -1) + "/"
						+ intent.getIntExtra(UnDrmHelper.BROADCAST_UNDRM_TOTAL, -1) + " type "
						+ intent.getIntExtra(UnDrmHelper.BROADCAST_UNDRM_TYPE, -1));
			}
		}
		// Two progress broadcasts are expected, before and after the single step, even though the
		// licence is refused.
		assertEquals(List.of("0/1 type 0", "1/1 type 0"), progress);

		File page = new File(root, "page1.html");
		Files.write(page.toPath(), "<p>one</p>".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals("<p>one</p>".getBytes(StandardCharsets.UTF_8), helper.getFileContent(page.getPath()));
		// A missing file gives null instead of throwing.
		assertNull(helper.getFileContent(new File(root, "missing").getPath()));

		// Both calls return 0: "N" keeps the book directory and "Y" deletes it.
		assertEquals(0, helper.unInitBook(root.getPath(), "N"));
		assertTrue(root.exists());
		assertEquals(0, helper.unInitBook(root.getPath(), "Y"));
		assertFalse(root.exists());
	}

	@Test
	public void abortStopsBeforeTheLicenceServer() throws Exception {
		UnDrmHelper helper = helper(RuntimeEnvironment.getApplication());
		int asked = DrmLicenceHandler.REQUESTS.size();
		// With the abort flag set first, startDrmProcess fails before it contacts the licence
		// server, so the REQUESTS count stays the same.
		helper.setAbortDownload(true);

		assertNotEquals(0, helper.startDrmProcess());
		assertEquals("startDrmProcess: aborted", helper.getErrorMessage());
		assertEquals(asked, DrmLicenceHandler.REQUESTS.size());
	}

	@Test
	public void urlsSplitIntoHostPortAndPage() {
		UnDrmHelper helper = new UnDrmHelper();
		// The &amp; in the URL comes back as & in the page part, and the explicit port 8080 is
		// used as given.
		helper.setAuthUrl("http://drm.bookshop.example:8080/auth/check?a=1&amp;b=2");
		assertEquals("drm.bookshop.example", helper.getAuthURLHost());
		assertEquals(8080, helper.getAuthURLPort());
		assertEquals("/auth/check?a=1&b=2", helper.getAuthURLPage());

		// With no port in the URL, the port defaults from the scheme: 80 for http and 443 for
		// https.
		helper.setAuthUrl("http://drm.bookshop.example/auth");
		assertEquals("drm.bookshop.example", helper.getAuthURLHost());
		assertEquals(80, helper.getAuthURLPort());

		helper.setAuthUrl("https://drm.bookshop.example/auth");
		assertEquals("drm.bookshop.example", helper.getAuthURLHost());
		assertEquals(443, helper.getAuthURLPort());
		assertEquals("/auth", helper.getAuthURLPage());

		helper.setDownURL("https://down.bookshop.example/books/7.epub?o=9&amp;t=1");
		assertEquals("down.bookshop.example", helper.getDownURLHost());
		assertEquals("/books/7.epub?o=9&t=1", helper.getDownURLPage());
	}

	@Test
	public void uuidBuildsTheBookPathUnderTheBase() {
		UnDrmHelper helper = new UnDrmHelper();
		helper.setBookBasePath("/data/books");
		helper.setUUID("abc");
		// The base path and the UUID are joined with the platform's File.separator.
		assertEquals("/data/books" + File.separator + "abc", helper.getDownloadBookPath());
	}
}
