package com.alvirio.nextprot.tools.sequence.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * One text (or serialized) file per bean id in a directory: rootPath/id+suffix.
 */
public class BeanIdToTextDir {

	private String rootPath;
	private String suffix = "";

	public boolean exists(String id) {
		return file(id).exists();
	}

	/**
	 * Whole content of the file of id. I/O errors are rethrown unchecked.
	 */
	public String load(String id) {
		try {
			return FileUtils.readFileToString(file(id), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public InputStream openInputStream(String id) throws FileNotFoundException {
		return new FileInputStream(file(id));
	}

	public OutputStream openOutputStream(String id) throws FileNotFoundException {
		return new FileOutputStream(file(id));
	}

	private File file(String id) {
		return new File(rootPath, id + suffix);
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
