/*
 * Checks that folders made by StorageFolders.createFolder show up in StorageFolder.getSubFolders,
 * both at the root and one level down. The parent StorageFile's key is "" for the root and "docs/"
 * for the docs folder.
 */
package io.loli.aliyun.oss.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.openservices.oss.OSSClient;
import io.loli.aliyun.oss.OssUtils;
import io.loli.aliyun.oss.StorageFile;
import io.loli.aliyun.oss.StorageFolder;

import java.util.Collections;

import org.junit.Test;

import oss.OssServer;

public class StorageFoldersTest {
	@Test
	public void createFolderMakesAFolderThatGetSubFoldersLists() throws Exception {
		OSSClient client = OssUtils.getClient("http://127.0.0.1:" + new OssServer(0).getPort(), "key", "secret");
		StorageFolders folders = StorageFolders.getInstance("key", "secret");
		assertTrue(folders.createFolder(new StorageFile(client, "bucket", ""), "docs"));
		// Because the parent key is "docs/", "2024" is listed only under docs and not as a second
		// root folder.
		folders.createFolder(new StorageFile(client, "bucket", "docs/"), "2024");
		StorageFolder root = StorageFolder.getRootFolder(client, "bucket");
		assertEquals(Collections.singleton("docs"), root.getSubFolders().keySet());
		assertEquals(Collections.singleton("2024"), root.getSubFolder("docs").getSubFolders().keySet());
	}
}
