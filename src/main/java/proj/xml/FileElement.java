/*
 * One file entry from an update reply: download url, type code and version, unchanged after
 * construction and Serializable.
 */
package proj.xml;

import java.io.Serializable;

/**
 * 更新回复中的一个文件: &lt;file type="3" version="35" url="..."/&gt;
 */
public class FileElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private int type;
	private int version;

	public FileElement(String url, int type, int version) {
		this.url = url;
		this.type = type;
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	/** 2 库, 3 资源 */
	public int getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}
}
