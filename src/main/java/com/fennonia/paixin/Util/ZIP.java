package com.fennonia.paixin.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives. StickerDetail checks a downloaded sticker pack's entries with checkZipEntries,
 * then extracts it here.
 */
public class ZIP {

	/**
	 * Extracts every entry of the zip at zipFileString into outPathString (made when missing),
	 * keeping the entries' folders. An existing file of the same name is overwritten.
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		new File(outPathString).mkdirs();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry zipEntry;
			byte[] buffer = new byte[8192];
			while ((zipEntry = inZip.getNextEntry()) != null) {
				File file = new File(outPathString, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			inZip.close();
		}
	}
}
