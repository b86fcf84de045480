// Small working replacement for the Play APK expansion zip library's ZipResourceFile, which is not
// served: reads the entries of real zip files through commons-compress, the first file's first.
package com.google.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipResourceFile {
	private final List<File> files;
	private final List<ZipFile> zips = new ArrayList<ZipFile>();

	ZipResourceFile(List<File> files) throws IOException {
		this.files = files;
		for (File file : files) {
			zips.add(ZipFile.builder().setFile(file).get());
		}
	}

	/** The entry's data, or null when no file has it. */
	public InputStream getInputStream(String name) throws IOException {
		for (ZipFile zip : zips) {
			ZipArchiveEntry entry = zip.getEntry(name);
			if (entry != null) {
				return zip.getInputStream(entry);
			}
		}
		return null;
	}

	/**
	 * The entry's bytes inside its zip file, or null when no file has it. A compressed entry has no
	 * such bytes, so it gives null too; expansion files store their media uncompressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String name) throws IOException {
		for (int i = 0; i < zips.size(); i++) {
			ZipArchiveEntry entry = zips.get(i).getEntry(name);
			if (entry != null) {
				if (entry.getMethod() != ZipEntry.STORED) {
					return null;
				}
				ParcelFileDescriptor fd = ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.MODE_READ_ONLY);
				return new AssetFileDescriptor(fd, entry.getDataOffset(), entry.getSize());
			}
		}
		return null;
	}
}
