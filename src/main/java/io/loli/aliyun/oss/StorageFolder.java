/*
 * Treats a key prefix in an OSS bucket as a folder, whose full path is its parent's full path and
 * its own name joined by "/". The root has an empty name, and every other folder gets its full
 * path from setParent, which getSubFolder and getSubFolders call. Existence checks, deletes,
 * uploads and listings all resolve names against that path through getSubFullPath. A non-root
 * folder therefore needs its parent set before any of these are used.
 */
package io.loli.aliyun.oss;

import com.aliyun.openservices.oss.OSSClient;
import com.aliyun.openservices.oss.OSSException;
import com.aliyun.openservices.oss.model.ListObjectsRequest;
import com.aliyun.openservices.oss.model.ObjectListing;
import com.aliyun.openservices.oss.model.ObjectMetadata;
import com.aliyun.openservices.oss.model.PutObjectResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 空间的文件夹
 *
 */
public class StorageFolder {
	protected boolean isFolder;
	protected boolean isFile;
	protected Map<String, StorageFolder> folderChildren;
	protected List<StorageFile> fileChildren;
	private final OSSClient client;
	private final String bucketName;
	private final String key;
	private final String secret;
	private String folderName;
	/**
	 * Path from the bucket root with no trailing slash, e.g. "docs/photos"; set by setParent or
	 * setFolderFullName.
	 */
	private String folderFullName;
	private StorageFolder parent;
	public static final String separator = "/";

	/**
	 * Leaves parent and full name unset, and copies the key and secret from the client.
	 */
	public StorageFolder(OSSClient client, String bucketName, String folderName) {
		this.isFile = false;
		this.isFolder = true;
		this.client = client;
		this.key = client.getAccessKeyId();
		this.secret = client.getAccessKeySecret();
		this.bucketName = bucketName;
		this.folderName = folderName;
	}

	/**
	 * Builds a local object only and sends nothing to OSS.
	 */
	public StorageFolder createSubFolder(String folderName) {
		return getSubFolder(folderName);
	}

	private String getSubFullPath(String subPath) {
		// At the root "a.txt" stays "a.txt"; under "docs" it becomes "docs/a.txt", and "" becomes
		// "docs/".
		return isRoot() ? subPath : folderFullName + separator + subPath;
	}

	/**
	 * 检查一个文件是否存在
	 * 
	 * @param subPath
	 * @return
	 */
	public boolean checkSubFileExists(String subPath) {
		String fileFullPath = getSubFullPath(subPath);
		try {
			// A metadata request serves as the probe, so any OSSException, not found or otherwise,
			// yields false.
			client.getObjectMetadata(bucketName, fileFullPath);
			return true;
		} catch (OSSException e) {
		}
		return false;

	}

	/**
	 * 获得某个子文件夹
	 * 
	 * @param subPath
	 * @return
	 */
	public StorageFolder getSubFolder(String subPath) {
		StorageFolder subFolder = new StorageFolder(client, bucketName,
				subPath);
		// Setting the parent also computes the child's full path.
		subFolder.setParent(this);
		return subFolder;
	}

	/**
	 * 获得子文件夹内容
	 * 
	 * @return
	 */
	public Map<String, StorageFolder> getSubFolders() {
		Map<String, StorageFolder> folders = new LinkedHashMap<>();
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest(
				bucketName);
		// With delimiter "/" and this folder's full name plus "/" as the prefix ("" at the root),
		// this lists the prefixes right under it. For example, under "docs", key
		// "docs/photos/a.jpg" yields "docs/photos/".
		String prefix = getSubFullPath("");
		listObjectsRequest.setDelimiter(separator);
		listObjectsRequest.setPrefix(prefix);
		ObjectListing listing = client.listObjects(listObjectsRequest);
		for (String folder : listing.getCommonPrefixes()) {
			// Drops the prefix and the trailing slash, so "docs/photos/" becomes "photos". The
			// LinkedHashMap keeps the listing order.
			if (!"".equals(folder) && folder
					.endsWith(separator)) {
				folder = folder
						.substring(prefix.length(), folder.length() - 1);
			}
			// Each child gets this folder as parent, so "photos" under "docs" gets the full path
			// "docs/photos".
			StorageFolder folderObj = new StorageFolder(client, bucketName,
					folder);
			folderObj.setParent(this);
			folders.put(folder, folderObj);
		}
		return folders;
	}

	/**
	 * 删除一个子文件
	 * 
	 * @param subPath
	 */
	public void deleteSubFile(String subPath) {
		String fileFullPath = getSubFullPath(subPath);
		client.deleteObject(bucketName, fileFullPath);
	}

	/**
	 * 创建一个子文件
	 * 
	 * @param filePath
	 * @throws IOException 
	 */
	public PutObjectResult createSubFile(Path filePath)
			throws OssException, IOException {
		// Checked before a stream is opened, so a missing file fails with the ErrorInfo message
		// rather than an IOException.
		if (!Files.exists(filePath)) {
			throw new OssException(ErrorInfo.LOCAL_FILE_NOT_EXISTS);
		}
		// try-with-resources closes the stream whether putObject returns or throws.
		try (InputStream is = Files.newInputStream(filePath)) {
			ObjectMetadata meta = new ObjectMetadata();
			meta.setContentLength(filePath.toFile().length());
			// Only the file name is kept: /tmp/x/a.txt uploaded into "docs" is stored as
			// "docs/a.txt", replacing any object with that key.
			String fileName = getSubFullPath(filePath.toFile().getName());
			return client.putObject(bucketName, fileName, is, meta);
		}
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	/**
	 * 是否是根目录
	 * 
	 * @return
	 */
	public boolean isRoot() {
		// The root is recognised only by its empty name, never by a missing parent.
		return "".equals(folderName);
	}

	/**
	 * 获得根目录
	 * 
	 * @param client
	 * @param bucketName
	 * @return
	 */
	public static StorageFolder getRootFolder(OSSClient client,
			String bucketName) {
		// The root gets no parent; the isRoot checks stand in for its full path.
		return new StorageFolder(client, bucketName, "");
	}

	/**
	 * @return the parent
	 */
	public StorageFolder getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(StorageFolder parent) {
		this.parent = parent;
		// A folder "docs" under the root gets "docs"; then "photos" under it gets "docs/photos".
		folderFullName = parent.isRoot() ? folderName : parent
				.getFolderFullName() + separator + folderName;
	}

	/**
	 * @return the folderFullName
	 */
	public String getFolderFullName() {
		// The root reports "" even when its field holds something else.
		return isRoot() ? "" : folderFullName;
	}

	/**
	 * @param folderFullName
	 *            the folderFullName to set
	 */
	public void setFolderFullName(String folderFullName) {
		// Replaces the computed path without changing the parent.
		this.folderFullName = folderFullName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StorageFolder)) {
			return false;
		}
		// Two folders match when bucket name plus full path match, in line with hashCode.
		return (bucketName + getFolderFullName()).equals(((StorageFolder) obj).bucketName+((StorageFolder) obj).getFolderFullName());
	}

	@Override
	public int hashCode() {
		return (bucketName + getFolderFullName()).hashCode();
	}
}
