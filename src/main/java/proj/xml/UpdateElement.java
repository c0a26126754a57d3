/*
 * Result of parsing an update reply. PullUpdateService fills it directly through the
 * package-private fields, and other code reads it through the getters. The version maps are keyed
 * by index, and a lookup of an absent index returns -1.
 */
package proj.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更新回复: 是否需要更新, 各序号的最新/客户端版本, 文件列表
 */
public class UpdateElement implements Serializable {

	private static final long serialVersionUID = 1L;

	boolean needUpdate;
	HashMap<Integer, Integer> newestVersions = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> clientVersions = new HashMap<Integer, Integer>();
	ArrayList<FileElement> files = new ArrayList<FileElement>();

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public int getFileSize() {
		return files.size();
	}

	/**
	 * Throws IndexOutOfBoundsException unless 0 <= index < getFileSize().
	 */
	public FileElement getFile(int index) {
		return files.get(index);
	}

	public int getNewestVersion(int index) {
		Integer v = newestVersions.get(index);
		return v == null ? -1 : v;
	}

	public int getClientVersion(int index) {
		Integer v = clientVersions.get(index);
		return v == null ? -1 : v;
	}
}
