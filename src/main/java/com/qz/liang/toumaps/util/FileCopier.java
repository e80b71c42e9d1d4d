/*
 * Copies bytes from an asset or from any input stream into a file path through a 1 KB buffer. It
 * returns the destination File on success and null after any exception. Both copy methods close
 * their streams in a finally block through helpers that swallow close errors, so copyStream
 * consumes and closes the caller's stream.
 */
package com.qz.liang.toumaps.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {


	private void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void closeOutputStream(OutputStream os) {

		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 复制android项目asset中的文件
	 */
	public File copyAsset(AssetManager am, String src, String dst) {
		File f = new File(dst);
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[1024];
			int length = 0;
			is = am.open(src);
			// FileOutputStream creates or truncates dst; if the parent directory is missing, the
			// open throws and null is returned.
			os = new FileOutputStream(dst);
			while ((length = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, length);
				os.flush();
			}
			// The finally block still runs after this return and closes both streams.
			return f;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeInputStream(is);
			closeOutputStream(os);
		}
		// This is reached only after a caught exception, and a partly written dst may remain on
		// disk.
		return null;
	}

	/**
	 * 将输入流复制到指定路径的文件，完成后关闭输入流
	 */
	public File copyStream(InputStream is, String dst) {
		// A null stream returns before any destination file is created.
		if (is == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		int length = 0;
		File des = new File(dst);
		OutputStream os = null;
		try {
			os = new FileOutputStream(dst);
			while ((length = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, length);
				os.flush();
			}
			return des;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeInputStream(is);
			closeOutputStream(os);
		}
		return null;
	}

}
