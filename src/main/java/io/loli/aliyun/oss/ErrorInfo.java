/*
 * Holds shared error messages, such as the one thrown for a missing local upload file.
 */
package io.loli.aliyun.oss;

public interface ErrorInfo {
	public static final String LOCAL_FILE_NOT_EXISTS = "本地文件不存在";
}
