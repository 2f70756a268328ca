/*
 * Implements HddInfoHolder with one plain text file. Whether the file exists is the
 * controller-HDD-enabled flag, and its lines are the set of package names. The constructor creates
 * the directory if needed but never the file, so setEnableControllerHdd must run first; until then
 * add and remove do nothing, the query returns false and the listing is empty. Adding appends a
 * line, and removing reads all lines into a set and rewrites the file. I/O errors are logged and
 * not thrown.
 */
package jp.co.velralio.advop.monitorservice.panel.prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class FileHddInfoHolder implements HddInfoHolder {
	private static final String LOCAL_TAG = "FileMng";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	/**
	 * Written after every name; readLine accepts \n, \r or \r\n, so reads split the same way.
	 */
	private static final String CRLF = System.getProperty("line.separator");

	private File mFile;

	public FileHddInfoHolder(String dir, String fileName) {
		// Only the empty string is rejected here; mkdirs failure is printed but not thrown.
		if ("".equals(dir)) {
			throw new IllegalArgumentException("FileManager");
		}
		final File dirToCreate = new File(dir);
		mFile = new File(dirToCreate, fileName);
		if (!dirToCreate.exists()) {
			final boolean res = dirToCreate.mkdirs();
			System.out.println("FileHddInfoHolder : create dir " + dir + "[" + res + "]");
		} else {
			System.out.println("FileHddInfoHolder : Already exist dir[" + dir + "]");
		}
	}

	@Override
	public boolean isEnabelControllerHdd() {
		// Existence alone decides, so an empty file already counts as enabled.
		final boolean res = mFile.exists();
		System.out.println("FileHddInfoHolder : file exist[" + res + "]");
		return res;
	}

	@Override
	public void setEnableControllerHdd() {
		// An existing file is left as is, so names already recorded survive re-enabling.
		if (mFile.exists()) {
			System.out.println("addRetrieveRemoveAplicationDataFromHdd : Already exist[" + mFile.getAbsolutePath() + "]");
		} else {
			try {
				final boolean res = mFile.createNewFile();
				System.out.println("setEnableControllerHdd : create[" + res + "]");
			} catch (IOException e) {
				System.out.println("Cant create file");
			}
		}
	}

	@Override
	public void addRetrieveRemoveAplicationDataFromHdd(String packageName) {
		// Without the file the name is dropped, not stored.
		if (!mFile.exists()) {
			System.out.println("addRetrieveRemoveAplicationDataFromHdd : " + mFile.getAbsolutePath() + "is not found");
		} else if (isExistRetrieveRemoveAplicationDataFromHdd(packageName)) {
			System.out.println("addRetrieveRemoveAplicationDataFromHdd : Already exist[" + packageName + "]");
		} else {
			FileWriter writer = null;
			try {
				// Append mode keeps existing lines.
				writer = new FileWriter(mFile, true);
				writer.write(new StringBuilder(String.valueOf(packageName)).append(CRLF).toString());
			} catch (IOException e) {
				MonitorUtils.printThrowable(TAG, e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
					}
				}
			}
		}
		System.out.println("addRetrieveRemoveAplicationDataFromHdd : packageName[" + packageName + "]");
		// Reads the file again just to print its current names.
		Set<String> list = getAllRetrieveRemoveAplicationDataFromHdd();
		for (String name : list) {
			System.out.println("name [" + name + "]");
		}
	}

	@Override
	public boolean isExistRetrieveRemoveAplicationDataFromHdd(String packageName) {
		boolean res = false;
		if (!mFile.exists()) {
			System.out.println("isExistRetrieveRemoveAplicationDataFromHdd : " + mFile.getAbsolutePath() + "is not found");
		} else {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(mFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Whole-line exact match, so a name that is only a prefix of a line does not
					// count.
					if (packageName.equals(line)) {
						res = true;
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return res;
	}

	@Override
	public Set<String> getAllRetrieveRemoveAplicationDataFromHdd() {
		// A HashSet merges duplicate lines and drops file order; blank lines become empty-string
		// entries.
		Set<String> packageList = new HashSet<String>();
		if (!mFile.exists()) {
			System.out.println("getAllRetrieveRemoveAplicationDataFromHdd : " + mFile.getAbsolutePath() + "is not found");
		} else {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(mFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					packageList.add(line);
				}
			} catch (FileNotFoundException e) {
				MonitorUtils.printThrowable(TAG, e);
			} catch (IOException e) {
				MonitorUtils.printThrowable(TAG, e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
					}
				}
			}
		}
		return packageList;
	}

	@Override
	public void removeRetrieveRemoveAplicationDataFromHdd(String packageName) {
		if (!mFile.exists()) {
			System.out.println("getAllRetrieveRemoveAplicationDataFromHdd : " + mFile.getAbsolutePath() + "is not found");
		} else {
			final Set<String> packageList = getAllRetrieveRemoveAplicationDataFromHdd();
			System.out.println("before");
			for (String name : packageList) {
				System.out.println(name);
			}
			// The file is rewritten only when the name is present; otherwise it is untouched.
			if (packageList.contains(packageName)) {
				packageList.remove(packageName);
				System.out.println("after");
				for (String name : packageList) {
					System.out.println(name);
				}
				// Rebuilds the full content from the set, so order may change and duplicates
				// collapse: lines a, b, a with b removed become the single line a.
				final StringBuilder builder = new StringBuilder();
				for (String name : packageList) {
					builder.append(new StringBuilder(String.valueOf(name)).append(CRLF).toString());
				}
				FileWriter writer = null;
				try {
					// Opened without append, which truncates the file before the new content is
					// written.
					writer = new FileWriter(mFile);
					writer.write(builder.toString());
				} catch (IOException e) {
					MonitorUtils.printThrowable(TAG, e);
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							MonitorUtils.printThrowable(TAG, e);
						}
					}
				}
			}
		}
	}
}
