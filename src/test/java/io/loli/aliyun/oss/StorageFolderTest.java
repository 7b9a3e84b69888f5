/*
 * Tests StorageFolder against an in-memory OssServer that each test starts on a free port, so
 * every test begins with an empty store. The tests cover upload keys built from nested folder
 * names, ETags, existence checks, deletion, folder creation and the listing of direct sub folders.
 */
package io.loli.aliyun.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oss.OssServer;

public class StorageFolderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StorageFolder root;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port, and the client is built for that port.
		OssServer server = new OssServer(0);
		root = StorageFolder.getRootFolder(OssUtils.getClient("http://127.0.0.1:" + server.getPort(), "key", "secret"),
				"bucket");
	}

	/**
	 * The file's content is its own name, so files with different names have different bytes and
	 * MD5 sums.
	 */
	private Path localFile(String name) throws IOException {
		return Files.write(tmp.newFile(name).toPath(), name.getBytes());
	}

	@Test
	public void createSubFileStoresUnderTheFolderFullName() throws Exception {
		Path file = localFile("a.txt");
		String etag = root.getSubFolder("docs").getSubFolder("2024").createSubFile(file).getETag();
		assertTrue(root.checkSubFileExists("docs/2024/a.txt"));
		// The server formats the MD5 in upper-case hex, so the ETag is lowercased to match
		// HexFormat's output.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))),
				etag.toLowerCase());
	}

	@Test
	public void createSubFileClosesTheLocalFileWhenTheUploadFails() throws Exception {
		Path file = localFile("c.txt");
		try {
			// The upload goes to port 1 instead of the test server, and the test expects it to end
			// in IllegalArgumentException.
			StorageFolder.getRootFolder(OssUtils.getClient("http://127.0.0.1:1", "key", "secret"), "B").createSubFile(file);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// /proc/self/fd lists this process's open descriptors, and none of them may resolve to the
		// uploaded file, which shows the stream was closed after the failure.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().equals(file.toRealPath().toString()));
		}
	}

	@Test
	public void createSubFileOfMissingLocalFileThrows() throws IOException {
		try {
			root.createSubFile(tmp.getRoot().toPath().resolve("missing.txt"));
			fail();
		} catch (OssException e) {
			assertEquals(ErrorInfo.LOCAL_FILE_NOT_EXISTS, e.getMessage());
		}
	}

	@Test
	public void checkSubFileExistsIsFalseForUnknownKey() {
		assertFalse(root.checkSubFileExists("never.txt"));
	}

	@Test
	public void deleteSubFileRemovesTheObject() throws Exception {
		StorageFolder docs = root.getSubFolder("docs");
		docs.createSubFile(localFile("a.txt"));
		assertTrue(docs.checkSubFileExists("a.txt"));
		docs.deleteSubFile("a.txt");
		assertFalse(docs.checkSubFileExists("a.txt"));
	}

	@Test
	public void createSubFolderJoinsTheNewFolderToThisOne() throws Exception {
		root.createSubFolder("docs").createSubFile(localFile("a.txt"));
		assertTrue(root.checkSubFileExists("docs/a.txt"));
	}

	@Test
	public void getSubFoldersListsTheFoldersRightUnderThisOne() throws Exception {
		root.getSubFolder("b").createSubFile(localFile("x.txt"));
		root.getSubFolder("a").getSubFolder("c").createSubFile(localFile("y.txt"));
		root.createSubFile(localFile("z.txt"));
		Map<String, StorageFolder> folders = root.getSubFolders();
		// The names come back sorted even though "b" was made first. "a" is listed although it
		// holds only the deeper folder "c", and z.txt is a file, so it is absent.
		assertEquals(Arrays.asList("a", "b"), new ArrayList<>(folders.keySet()));
		for (String name : folders.keySet()) {
			StorageFolder folder = folders.get(name);
			assertEquals(name, folder.getFolderFullName());
			assertSame(root, folder.getParent());
			// A listed folder must be equal to, and hash the same as, the one getSubFolder builds.
			assertEquals(root.getSubFolder(name), folder);
			assertEquals(root.getSubFolder(name).hashCode(), folder.hashCode());
		}
		Map<String, StorageFolder> underA = root.getSubFolder("a").getSubFolders();
		assertEquals(Arrays.asList("c"), new ArrayList<>(underA.keySet()));
		// Map keys are relative names, while the full name joins the parent's name with "/".
		assertEquals("a/c", underA.get("c").getFolderFullName());
	}
}
