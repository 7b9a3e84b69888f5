package io.loli.aliyun.oss.utils;

/**
 * 用于管理文件
 *
 */
public class StorageFiles {

}
