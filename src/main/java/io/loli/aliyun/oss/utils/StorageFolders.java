package io.loli.aliyun.oss.utils;

import com.aliyun.openservices.oss.model.ObjectMetadata;
import io.loli.aliyun.oss.StorageFile;
import io.loli.aliyun.oss.StorageFolder;

import java.io.ByteArrayInputStream;

/**
 * 用来管理全局的文件夹
 *
 */
public class StorageFolders {
	private final String key;
	private final String secret;
	/**
	 * Instances are built only through getInstance. Each call there returns a new object and
	 * nothing is cached.
	 */
	private StorageFolders(String key,String secret){
		this.key=key;
		this.secret=secret;
	}
	/**
	 * 添加文件夹（即文件）
	 * @param parent
	 * @param folderName
	 * @return
	 */
	public boolean createFolder(StorageFile parent,String folderName){
		// A folder is an empty object whose key ends in "/": "" and "docs" give "docs/".
		ObjectMetadata meta=new ObjectMetadata();
		meta.setContentLength(0);
		parent.getClient().putObject(parent.getBucketName(), parent.getFileFullName()+folderName+StorageFolder.separator, new ByteArrayInputStream(new byte[0]), meta);
		return true;
	}
	/**
	 * 获取instance
	 * @param key
	 * @param secret
	 * @return
	 */
	public static StorageFolders getInstance(String key,String secret){
		return new StorageFolders(key, secret);
	}
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}
}
