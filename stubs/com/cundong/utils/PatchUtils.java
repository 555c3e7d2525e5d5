/* Stand-in for the native bspatch library: it hands the work on to jbsdiff. */
package com.cundong.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchUtils {
	// 0 on success, -1 on failure
	public int patch(String oldApkPath, String newApkPath, String patchPath) {
		try (OutputStream out = new FileOutputStream(newApkPath)) {
			Patch.patch(Files.readAllBytes(Paths.get(oldApkPath)), Files.readAllBytes(Paths.get(patchPath)), out);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
