/*
 * Supplies the root directory and item limit that the storage wrappers pass to TextFileStorage.
 */
package com.dormevio.zhiyue.android.api.io.disk.config;

import java.io.File;

/**
 * 本地缓存的位置和最多保存的条数
 */
public interface StorageConfig {

	File getRootDir();

	int getMaxItems();
}
