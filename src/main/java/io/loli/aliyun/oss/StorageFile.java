package io.loli.aliyun.oss;

import com.aliyun.openservices.oss.OSSClient;

/**
 * 空间的文件
 *
 */
public class StorageFile {
	private final OSSClient client;
	private final String bucketName;
	private final String fileFullName;

	/**
	 * fileFullName is the object's key: "" for the bucket's root, "docs/" for folder docs.
	 */
	public StorageFile(OSSClient client, String bucketName, String fileFullName) {
		this.client = client;
		this.bucketName = bucketName;
		this.fileFullName = fileFullName;
	}

	public OSSClient getClient() {
		return client;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getFileFullName() {
		return fileFullName;
	}
}
