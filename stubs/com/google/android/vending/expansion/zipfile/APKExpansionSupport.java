// Small working replacement for the Play APK expansion zip library, which is not served: finds the
// app's expansion files, main.<version>.<package>.obb and patch.<version>.<package>.obb, in its obb
// folder. The zip work is handed to commons-compress (see ZipResourceFile).
package com.google.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
	/** The expansion files as one zip, the patch's entries first; null when neither file is there. */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException {
		List<File> files = new ArrayList<File>();
		for (String kind : new String[] { "patch." + patchVersion, "main." + mainVersion }) {
			File file = new File(context.getObbDir(), kind + "." + context.getPackageName() + ".obb");
			if (file.isFile()) {
				files.add(file);
			}
		}
		return files.isEmpty() ? null : new ZipResourceFile(files);
	}
}
