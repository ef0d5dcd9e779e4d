/*
 * Reads objects one by one from an XStream object stream over a UTF-8 file, either all at once or
 * in batches. The stream opens in the constructor and closes itself at end of file or on any read
 * error. The next readCollection call then reopens the file from the start. hasNext reports only
 * whether the stream is still open.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.exception.ReaderException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XStreamReader<T> {

	private Log logger = LogFactory.getLog(XStreamReader.class);
	private final EntityXStream<T> stream;
	private final File file;
	private ObjectInputStream in;

	public XStreamReader(EntityXStream<T> entityXStream, File file) {
		if (entityXStream == null) {
			throw new IllegalArgumentException("entityXStream cannot be null");
		}
		this.stream = entityXStream;
		this.file = file;
		// Sets the default time zone of the whole JVM, not just this reader, which affects all
		// later date handling in the process.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
		openStream();
	}

	/**
	 * Reads until end of file, which closes the stream. A second call reopens the file and reads
	 * it again from the beginning.
	 */
	public List<T> readCollection() {
		if (!isStreamOpen()) {
			openStream();
		}
		List<T> collection = new ArrayList<T>();
		T object;
		while ((object = next()) != null) {
			collection.add(object);
		}
		return collection;
	}

	/**
	 * Stops after batchSize objects and leaves the stream open so the next call continues from
	 * there. A batchSize of zero or less returns an empty list without reading. Example: with 4
	 * objects and a batch of 2, the calls return [1,2], [3,4], then an empty list when end of file
	 * closes the stream.
	 */
	public List<T> readCollection(int batchSize) {
		if (!isStreamOpen()) {
			openStream();
		}
		List<T> collection = new ArrayList<T>();
		T object;
		while ((collection.size() < batchSize) && ((object = next()) != null)) {
			collection.add(object);
		}
		return collection;
	}

	private void openStream() {
		// Opening twice is rejected, which is why the callers check isStreamOpen first.
		if (in != null) {
			throw new ReaderException("Stream already open");
		}
		try {
			in = stream.createObjectInputStream(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		} catch (IOException e) {
			throw new ReaderException(e);
		}
	}

	private boolean isStreamOpen() {

		return (in != null);
	}

	private void closeStream() {
		if (this.in == null) {
			logger.warn("Stream already closed");
		}
		try {
			this.in.close();
		} catch (IOException e) {
			throw new ReaderException("Error while closing ObjectInputStream", e);
		}
		// Clearing the field is how isStreamOpen and hasNext learn that the stream ended.
		this.in = null;
	}

	@SuppressWarnings("unchecked")
	private T next() {

		try {
			return (T) in.readObject();
		} catch (EOFException e) {
			closeStream();
			return null;
		} catch (IOException e) {
			closeStream();
			throw new ReaderException(e);
		} catch (ClassNotFoundException e) {
			closeStream();
			throw new ReaderException(e);
		} catch (RuntimeException e) {
			closeStream();
			throw e;
		}
	}

	public void close() {
		if (isStreamOpen()) {
			closeStream();
		}
	}

	/**
	 * True until end of file or an error closes the stream. It does not look ahead, so it stays
	 * true after a batch that ends exactly on the last object.
	 */
	public boolean hasNext() {

		return isStreamOpen();
	}
}
