/*
 * Keeps the app's files-directory path and moves files, creating the target's parent folders first
 * so Files.move does not fail on a missing directory.
 */
package com.xr96.meixiyou;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
	private String FILESPATH;

	/**
	 * Leaves FILESPATH null, so getFILESPATH returns null for objects built this way.
	 */
	public FileUtils() {
	}

	public FileUtils(Context context) {
		FILESPATH = context.getFilesDir().getPath() + "/";
	}

	// 应用 files 目录，以 "/" 结尾
	public String getFILESPATH() {
		return FILESPATH;
	}

	public boolean isFileExists(File file) {
		return file.exists();
	}

	// 移动文件，目标目录不存在时先创建，已有的同名文件被替换
	public void moveFileTo(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
