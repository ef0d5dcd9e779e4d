/*
 * Test helpers that check the equals and hashCode contract against a copy made by Java
 * serialization, plus small text-file readers and writers. Both public contract checks copy the
 * object first, then pass the object and its copy to the private assertion method. The
 * many-to-many variant unlinks two bean properties so the copy is made without them.
 */
package com.alvirio.nextprot.commons.db;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Assert;

public class TestCaseUtils {

	/**
	 * Asserts that the pair are distinct instances yet equal both ways, that equality is reflexive
	 * and the hash codes match, and that the object is unequal to null and to a String; it returns
	 * true only if no assertion throws.
	 */
	private static boolean testEqualsAndHashCode(Serializable object, Serializable clone) {
		Assert.assertNotNull(object);
		Assert.assertNotNull(clone);

		Assert.assertTrue(object != clone);
		Assert.assertEquals(object, clone);
		Assert.assertEquals(clone, object);
		Assert.assertEquals(object, object);

		Assert.assertEquals(object.hashCode(), clone.hashCode());
		Assert.assertFalse(object.equals(null));
		Assert.assertFalse(object.equals("some string"));
		return true;
	}

	public static boolean testEqualsAndHashCode(Serializable object) {
		Assert.assertNotNull(object);
		Serializable clone = (Serializable) deepCopyBySerialization(object);
		return testEqualsAndHashCode(object, clone);
	}

	public static boolean testEqualsAndHashCode(Serializable object, String manyToManyPropertyName1, String manyToManyPropertyName2) {
		Assert.assertNotNull(object);
		Serializable clone = (Serializable) deepCopyBySerialization(object, manyToManyPropertyName1, manyToManyPropertyName2);
		return testEqualsAndHashCode(object, clone);
	}

	public static Object deepCopyBySerialization(Serializable bean, String manyToManyPropertyName1, String manyToManyPropertyName2) {
		if (bean == null) {
			return null;
		}

		try {
			// handle many-to-many associations => transform <-> [] <-> into
			// -> <-
			PropertyDescriptor pManyToMany1 = new PropertyDescriptor(manyToManyPropertyName1, bean.getClass());
			// Both names need a JavaBean getter and setter; otherwise the introspection error is
			// rethrown as a RuntimeException.
			PropertyDescriptor pManyToMany2 = new PropertyDescriptor(manyToManyPropertyName2, bean.getClass());

			Object manyToManyObject1 = pManyToMany1.getReadMethod().invoke(bean);
			Object manyToManyObject2 = pManyToMany2.getReadMethod().invoke(bean);
			// Nulling both ends before serializing keeps the copy from pulling in the association
			// graph; afterwards the original gets its values back and the copy is given the same,
			// uncopied objects.
			pManyToMany1.getWriteMethod().invoke(bean, (Object) null);
			pManyToMany2.getWriteMethod().invoke(bean, (Object) null);
			Object beanCopy = deepCopyBySerialization(bean);

			// reset bean and copy
			pManyToMany1.getWriteMethod().invoke(bean, manyToManyObject1);
			pManyToMany2.getWriteMethod().invoke(bean, manyToManyObject2);
			pManyToMany1.getWriteMethod().invoke(beanCopy, manyToManyObject1);
			pManyToMany2.getWriteMethod().invoke(beanCopy, manyToManyObject2);

			return beanCopy;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object deepCopyBySerialization(Serializable source) {
		// create an object output stream
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(byteOut);
			oos.writeObject(source);
			// flush pushes buffered block data into byteOut before toByteArray; every object
			// reached must be Serializable, or the failure comes back as a RuntimeException.
			oos.flush();

			ois = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
			return ois.readObject();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeFile(List<String> stringList, String filePath, boolean append) {
		FileWriter fw;
		PrintWriter pw;

		try {
			fw = new FileWriter(filePath, append);
			pw = new PrintWriter(fw);
			for (String s : stringList) {
				// Each entry is trimmed and written on its own line; append chooses between adding
				// to the file and replacing it, and I/O errors are only printed.
				pw.println(s.trim());
			}
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFile(File file) {
		StringBuffer content = new StringBuffer();
		try {
			Scanner scanner = new Scanner(file);
			while (scanner.hasNextLine()) {
				// Lines are joined with no separator, e.g. "ab" and "cd" give "abcd"; a missing
				// file yields an empty string.
				content.append(scanner.nextLine());
			}
			scanner.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return content.toString();
	}

	public static List<String> readFileByLine(File file) {
		List<String> lines = new ArrayList<String>();
		try {
			Scanner scanner = new Scanner(file);
			while (scanner.hasNextLine()) {
				lines.add(scanner.nextLine());
			}
			scanner.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing file yields an empty list after the stack trace is printed.
		return lines;
	}
}
