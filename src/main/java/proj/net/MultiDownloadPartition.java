/*
 * Tracks one byte range of a download that is split across partition files on disk. Each partition
 * file begins with a 16-byte header holding start and end as two 8-byte longs, followed by the
 * downloaded content, so content bytes equal the file length minus 16. The four-argument
 * constructor writes a fresh header-only .tmp file; the two-argument constructor reopens an
 * existing partition, preferring the .tmp file, and recovers the range and progress from it.
 * finished and isMissing compare the file length against the range length plus the header. Static
 * helpers build and parse names of the form prefix_index.prt.
 */
package proj.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import proj.util.Util;

public class MultiDownloadPartition implements Comparable<MultiDownloadPartition> {
	/**
	 * Header size: two longs written by initFileInfo; it must match the number of bytes written
	 * there and read back in initMemoryInfo.
	 */
	private static long header = 16; 
	
	private long downloadedSize;
	private long originDownloadedSize;
	private long contentSize;  // apply to the max download value without header in this batch
	private long start;
	private long end;
	private String saveDir;  // local save dir, just like /mnt, /mnt/extsd
	private String filename;  // local filename(contain suffix), real filename
	private String originFilename;  // origin filename(contain tmp,prt suffix), maybe like dsd_1.prt.tmp 
	
	/**
	 * Fails with an IOException when neither the .tmp nor the real file exists, or when the file
	 * is too short to hold the two header longs.
	 */
	public MultiDownloadPartition(String saveDir, String originFilename) throws IOException{
		this.saveDir = saveDir;
		this.originFilename = originFilename;
		this.filename = getRealFilename(originFilename);
		File file = new File(getTempPath());
		if (!file.exists()) {
			file = new File(getRealPath());
		}
		
		initMemoryInfo(file);
	}
	
	/**
	 * FileOutputStream without append truncates any existing .tmp file, so earlier progress for
	 * this name is discarded and only the header remains.
	 */
	public MultiDownloadPartition(String saveDir, String filename, long start, long end) throws IOException{
		this.saveDir = saveDir;
		this.filename = filename;
		
		originFilename = getTempName();
		originDownloadedSize = 0;
		downloadedSize = 0;
		contentSize = 0;
		this.start = start;
		this.end = end;
		
		File file = new File(getTempPath());
		initFileInfo(file);
	}
	
	private void writeLong(FileOutputStream fos, long num) throws IOException{
		byte[] buffer = Util.longToByte(num);
		fos.write(buffer, 0, 8);
	}
	
	private long readLong(FileInputStream fis) throws IOException{
		byte[] buffer = new byte[8];
		// A short read is treated as a corrupt header instead of being decoded as a partial long.
		int count = fis.read(buffer, 0, 8);
		if (count < 8) {
			throw new IOException("fis.read(buffer, 0, 8) return " + count + " byte");
		}
		
		return Util.byteToLong(buffer);
	}
	
	private void initMemoryInfo(File file) throws IOException{
		FileInputStream fis = new FileInputStream(file);
		start = readLong(fis);
		end = readLong(fis);
		// Example: a file of 1040 bytes gives 1040 - 16 = 1024 content bytes already downloaded.
		originDownloadedSize = downloadedSize = file.length() - header;
		fis.close();
	}
	
	private void initFileInfo(File file) throws IOException{
		FileOutputStream fos = new FileOutputStream(file);
		writeLong(fos, start);
		writeLong(fos, end);
		fos.close();
	}
	
	/**
	 * Compares after dropping a trailing .tmp, so "a_1.prt.tmp" and "a_1.prt" count as the same
	 * partition.
	 */
	public boolean samePartition(String test){
		return getRealFilename(test).equals(filename);
	}
	
	public String getOriginFilename(){
		return originFilename;
	}
	
	public long getContentSize(){
		return contentSize;
	}
	
	public long getLength(){
		// Example: start 0 and end 1024 give 1024, so finished expects a file of 1040 bytes.
		long len = end - start;
		return len;
	}
	
	public void setContentSize(long contentSize){
		this.contentSize = contentSize;
	}

	public String getFileprefix(){
		// A filename without a dot gives index -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int index = filename.lastIndexOf(".");
		return filename.substring(0, index);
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
	
	public long getStart() {
		return start;
	}
	
	public long getEnd() {
		return end;
	}
	
	public void setDownloadedSize(long downloadedSize) { 
		this.downloadedSize = downloadedSize;
	}
	
	public void addDownloadedSize(long size){
		this.downloadedSize += size;
	}
	
	public void addOriginDownloadedSize(long size){
		originDownloadedSize += size;
	}
	
	public void setOriginDownloadedSize(long size){
		originDownloadedSize = size;
	}
	
	public boolean finished(){
		File file = new File(getTempPath());
		if (!file.exists()) {
			file = new File(getRealPath());
		}
		// 1,file exist
		// 2,file size is equal partition length add header
		return file.exists() && getLength() + getHeaderOffset() == file.length();
	}
	
	public boolean isMissing(){
		File file = new File(getTempPath());
		if (!file.exists()) {
			file = new File(getRealPath());
		}
		
		// True only when the file exists but is shorter than range plus header; a longer file is
		// neither missing nor finished.
		return file.exists() && getLength() + getHeaderOffset() > file.length();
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
		return Util.getFormatSize(downloadedSize);
	}
	
	public String getContentSizeString(){
		return Util.getFormatSize(getContentSize());
	}
	
	public static boolean isPartitionFile(String filename){
		return filename.endsWith(getPartitionSuffix());
	}
	
	public boolean isPartitionFile(){
		return isPartitionFile(originFilename);
	}
	
	public boolean isPartitionTempFile(){
		return isPartitionTempFile(originFilename);
	}
	
	public static boolean isPartitionTempFile(String filename){
		return filename.endsWith(getPartitionSuffix() + ".tmp");
	}
	
	private static String getRealFilename(String filename){
		// Removes exactly the four characters of ".tmp".
		return filename.endsWith(".tmp") ? filename.substring(0, filename.length() - 4) : filename;
	}
	
	public long getDownloadedSize(){
		return downloadedSize;
	}
	
	public long getHeaderOffset() {
		return header;
	}
	
	public long getDownloadedSizeWithHeaderOffset(){
		return getDownloadedSize() + getHeaderOffset();
	}
	
	public static String getPartitonFilename(String fileprefix, int index){
		 return fileprefix + "_" + index + getPartitionSuffix();
	}
	
	public static String getPartitionSuffix(){
		return ".prt";
	}
	
	/**
	 * Expects a name without ".tmp": for "movie_3.prt" the text between the last "_" and the last
	 * "." is "3", but with ".tmp" appended it becomes "3.prt" and parseInt throws
	 * NumberFormatException.
	 */
	public static int getIndexFromPartitionFilename(String filename){
		int dotIndex = filename.lastIndexOf(".");
		int lineIndex = filename.lastIndexOf("_");
		return Integer.parseInt(filename.substring(lineIndex + 1, dotIndex));
	}
	
	public static int getPartitionCount(long allSize, long partitionCritical){
		// Ceiling division: allSize 2500 and partitionCritical 1000 give (2500 + 999) / 1000 = 3;
		// allSize 0 gives 0.
		return (int) ((allSize + partitionCritical - 1) / partitionCritical);
	}
	
	@Override
	public String toString(){
		// Stays -1 when neither the .tmp nor the real file exists.
		long length = -1;
		
		File file = new File(getTempPath());
		if (!file.exists()) {
			file = new File(getRealPath());
		}
		
		if (file.exists()) {
			length = file.length();
		}
		
		return originFilename + 
				"(start:" + start +
				",end:" + end +
				",contentSize:" + contentSize +
				",downloadedSize:" + downloadedSize +
				",originDownloadedSize:" + originDownloadedSize +
				"length:" + length + ")";
	}

	@Override
	public int compareTo(MultiDownloadPartition o) {
		// Orders by start offset alone, so partitions with equal starts compare as equal.
		return Long.compare(start, o.start);
	}
}
