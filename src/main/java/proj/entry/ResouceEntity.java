/*
 * Wraps a resource given either as a file or as an already open stream, along with an integer type
 * and an optional name, and returns a readable stream on request.
 */
package proj.entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class ResouceEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private File file;
	private int type;//资源类型
	private InputStream is;
	private String name;// 文件名
	
	
	public ResouceEntity(File file, int type){
		this.file = file;
		this.type = type;
	}
	public ResouceEntity(InputStream file, int type){
		this.is = file;
		this.type = type;
	}
	public ResouceEntity(InputStream file, int type,String name){
		this.is = file;
		this.type = type;
		this.name = name;
	}
	public File getFile() {
		return file;
	}
	/**
	 * Stream-backed entities have no file, so a fixed marker text is returned instead of null.
	 */
	public String getPath() {
		if(file!=null){
			return file.getAbsolutePath();
		}
		return "is input stream";
	}
	/**
	 * A stored stream is returned directly and shared across calls; otherwise each call opens a
	 * new stream on the file, which the caller should close, and returns null if opening fails.
	 */
	public InputStream getInputStream(){
		InputStream is = null;
		if(this.is!=null){
			is = this.is;
		}else{
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return is;
	}
	public int getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
