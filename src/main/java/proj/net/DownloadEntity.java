package proj.net;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import proj.util.Util;

/**
 * spec:
 *   url,saveDir,filename describe the download
 *   downloadedSize accumulates over all download batches
 *   downloadedSizeOfThisBatch only counts the current batch and is used for the download speed;
 *     sizes added with lastBatch set are not counted in it
 *   fullSize is the remote size of the file, -1 while unknown
 *
 */
public class DownloadEntity implements Serializable {
	private static final long serialVersionUID = -5380191844906820139L;
	
	protected String url;  // source url
	protected String saveDir; 	// local save dir
	protected String filename;  // local filename(contain suffix)
	protected long fullSize;  // remote size
	protected AtomicLong downloadedSize;    // local downloaded size
	protected AtomicLong downloadedSizeOfThisBatch;    // local downloaded size of this batch
	protected long startTime;    // startTime in one batch
	
	
	public DownloadEntity(String url, String saveDir, String filename) {
		this.url = url;
		this.saveDir = saveDir;
		this.filename = filename;
		
		fullSize = -1;
		downloadedSize = new AtomicLong(0);
		downloadedSizeOfThisBatch = new AtomicLong(0);
		startTime = 0;
	}
	
	public String getFileprefix(){
		int index = filename.lastIndexOf(".");
		return filename.substring(0, index);
	}
	
	public void startDownload(){
		startTime = System.currentTimeMillis();
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setFullSize(long fullSize){
		this.fullSize = fullSize;
	}
	
	public long getFullSize(){
		return fullSize == -1 && isAlreadyDownloaded() ? new File(getRealPath()).length() : fullSize;  
	}
	
	public String getSaveDir() {
		return saveDir;
	}
	
	// temporary filename
	public String getTempName(){
		return filename + ".tmp";
	}
	
	// real filename
	public String getRealName(){
		return filename;
	}
	
	public String getTempPath(){
		return saveDir + File.separator + getTempName();
	}
	
	public String getRealPath(){
		return saveDir + File.separator + getRealName();
	}
	
	public long getDownloadedSize(){
		return downloadedSize.get();
	}
	
	public void addDownloadedSize(long size, boolean lastBatch){
		if (!lastBatch) {
			downloadedSizeOfThisBatch.addAndGet(size);
		}
		
		downloadedSize.addAndGet(size);
	}
	
	public boolean finished(){
		return downloadedSize.get() == fullSize;
	}
	
    public boolean isAlreadyDownloaded(){
		File targetFile = new File(getRealPath());
		return targetFile.exists();
	}
	
	public boolean isDownloading(){
		File targetFile = new File(getTempPath());
		return targetFile.exists();
	}
	
	public String getDownloadedSizeString(){
		return Util.getFormatSize(downloadedSize.get());
	}
	
	public String getFullSizeString(){
		return Util.getFormatSize(getFullSize());
	}
	
	public String getDownloadSpeedString(){
		long time = System.currentTimeMillis();
		String s;
		if (startTime == time) {
			s = "0.0M/s";
		} else {
			long speed = downloadedSizeOfThisBatch.get() * 1000 / (time - startTime);
			s = Util.getFormatSize(speed) + "/s";
		}
    	
    	return s;
	}
}
