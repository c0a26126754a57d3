/*
 * Downloads one remote file as several byte ranges fetched in parallel, and resumes from partition
 * files already in the save directory. run asks for the total size with an open-ended ranged GET,
 * retrying network errors up to the configured limit. It then reuses the partitions found on disk,
 * or cuts new ones of partitionCritical bytes, and queues one PartitionDownloadTask per partition
 * on the ThreadPool. Each task streams its range into a temp file through
 * PartitionDownloadStreamProcessor and re-queues itself on network errors or stalls. The first
 * task to see every partition done, serialized by lock and hasMerging, concatenates them into the
 * final file. disconnectCounter is shared by all tasks and reset on any successful connect or
 * read.
 */
package proj.net;

import android.accounts.NetworkErrorException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import proj.core.GameApplication;
import proj.core.Processible;
import proj.core.ThreadPool;
import proj.debug.Logger;
import proj.entry.Constant;
import proj.exception.NotEnoughSpaceException;
import proj.syjt.ResUpdateView;
import proj.util.Util;

/**
 * Runnable so that connect can run the size probe and partition setup on a thread of its own
 * rather than the caller's.
 */
public class MultiThreadRetryBrokenHttpConnector implements Runnable,Constant{
/**
 * Static and shared by every instance; setLogger must be called before connect, because connect,
 * the constructor's ThreadPool and run all use it without a null check.
 */
private static Logger logger;

/**
 * 10 * 1024 = 10240 bytes, the chunk size for both network reads and the merge copy.
 */
private static final int BUFFER_SIZE = 10*1024;

public static void setLogger(Logger logger){
        MultiThreadRetryBrokenHttpConnector.logger = logger;
       }

private DownloadEntity entity;
private Callback callback;
private int maxThreadNum;
/**
 * Partition length in bytes, read from PARTITION_CRITICAL; new partitions are cut at multiples of
 * it.
 */
private long partitionCritical;
private ThreadPool<PartitionDownloadTask> threadPool;

/**
 * Null until run fills it; the tasks, needMerge and mergeAllPartition all iterate this same list.
 */
private ArrayList<MultiDownloadPartition> parts;
/**
 * Zero-length array used only as a monitor, shared by needMerge and rename.
 */
private byte[] lock;
private long end;
private long start;
/**
 * Set once under lock by needMerge, so that only one task ever merges.
 */
private boolean hasMerging;

/**
 * Failures since the last successful connect or read, counted across the size probe and all
 * partition tasks together.
 */
private int disconnectCounter;
private int retryConnectMax;

/**
 * Reads thread count, partition size and retry limit from the application settings; the pool is
 * initialised here but only started at the end of run, after every task has been queued.
 */
public MultiThreadRetryBrokenHttpConnector(GameApplication application,DownloadEntity entity, Callback callback) {
        this.entity       = entity;
        this.callback     = callback;
        
        maxThreadNum      = application.getInteger("MAX_DOWNLOAD_THREAD");
        partitionCritical = application.getInteger("PARTITION_CRITICAL");
        threadPool        = new ThreadPool<PartitionDownloadTask>(maxThreadNum,logger);
        
        threadPool.init();
        parts             = null;
        lock              = new byte[0];
        end               = 0;
        start             = 0;
        hasMerging        = false;
        disconnectCounter = 0;
        retryConnectMax   = application.getInteger("MAX_RETRY_CONNECT");
}

/**
 * Takes the total length after the '/' of Content-Range, so "bytes 0-1023/52428800" yields
 * 52428800. A missing header (NullPointerException) or an unparsable number becomes
 * NetworkErrorException, so a reply without Content-Range is retried like a dropped connection.
 */
private long getTotalSize(HttpURLConnection httpConnection) throws NetworkErrorException{
        try{
                String contentRange = httpConnection.getHeaderField("Content-Range");
                int index = contentRange.indexOf('/');
                return Long.parseLong(contentRange.substring(index+1));
        }catch(Exception e){
                throw new NetworkErrorException();
        }
}

/**
 * Length of the body this ranged response carries; a missing or bad header is turned into
 * NetworkErrorException so the caller's retry path handles it.
 */
private long getContentSize(HttpURLConnection httpConnection) throws NetworkErrorException{
        try{
                String contentLength = httpConnection.getHeaderField("Content-Length");
                return Long.parseLong(contentLength);
        }catch(Exception e){
                throw new NetworkErrorException();
        }
}

 
/**
 * Rebuilds the partition list from files in the save directory whose names start with the entity's
 * prefix and are partition or partition temp files. Each kept partition's downloaded size is added
 * to the entity, so progress resumes where it stopped. Files the MultiDownloadPartition
 * constructor rejects with IOException are skipped.
 */
private ArrayList<MultiDownloadPartition> listDownloadingParts(){
        
        // Makes sure the directory exists before listing it; a null listing simply yields an empty
        // list.
        new File(entity.getSaveDir()).mkdirs();
        String[] all = Util.fileList(this.entity.getSaveDir());
        ArrayList<MultiDownloadPartition> filters = new ArrayList<MultiDownloadPartition>();
        // Label that lets the inner loop abandon the current filename entirely.
        files:
        for(int i=0;all!=null && i<all.length;i++){
                String filename = all[i];
                if(!filename.startsWith(this.entity.getFileprefix()))
                        continue;
                if(MultiDownloadPartition.isPartitionFile(filename) || MultiDownloadPartition.isPartitionTempFile(filename)){
                        MultiDownloadPartition toRemove = null;
                        for(MultiDownloadPartition part:filters){
                                if(part.samePartition(filename)){
                                        // When a partition is already listed, a further temp file
                                        // for it is dropped, while a finished partition file
                                        // replaces whatever was listed, so a completed file wins
                                        // over a temp one whatever the listing order.
                                        if(MultiDownloadPartition.isPartitionTempFile(filename)){
                                                logger.warn("has listed partition file:"+part.getOriginFilename()+",ignore:"+filename+"!");
                                                continue files;
                                        }else{
                                                toRemove = part;
                                        }
                                }
                        }
                        if(toRemove != null){
                                logger.warn("has listed partition file:"+toRemove.getOriginFilename()+",replace with:"+filename+"!");
                                // Takes the replaced partition's bytes back out of the entity
                                // total before the new file's size is added below, so they are not
                                // counted twice.
                                this.entity.addDownloadedSize(-toRemove.getDownloadedSize(),true);
                                filters.remove(toRemove);
                        }
                        try {
                                MultiDownloadPartition par=new MultiDownloadPartition(this.entity.getSaveDir(), filename);
                                filters.add(par);
                                this.entity.addDownloadedSize(par.getDownloadedSize(),true);
                        } catch (IOException e) {
                                logger.warn(filename+"is a invalid partition file,skip it!");
                                
                        }
                }
        }
        
        
        return filters;
}

 
/**
 * Opens a GET with a Range header on the entity URL. An end of -1 asks for everything from start
 * on ("bytes=0-"); otherwise the end is inclusive, so start 0 and end 1023 request 1024 bytes.
 * Stalled reads are caught by the DownloadChecker in the stream processor.
 */
private HttpURLConnection createHttpConnection(long start,long end) throws NetworkErrorException{
        try{
                URL url = new URL(entity.getUrl());
                final HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                
                httpConnection.setConnectTimeout(5000);
                httpConnection.setRequestMethod("GET");
                
                httpConnection.setRequestProperty("Charset", "UTF-8");
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                
                if(end==-1){
                        httpConnection.setRequestProperty("RANGE", "bytes="+start+"-");        
                }else{
                        httpConnection.setRequestProperty("RANGE", "bytes="+start+"-"+end);
                }
                
                logger.debug("start connect:"+entity.getUrl());
                httpConnection.connect();
                logger.debug("end connect:"+entity.getUrl());
                return httpConnection;
        }catch(IOException e){
                throw new NetworkErrorException(e);
        }
}

 
/**
 * Returns -1 on 404 to mean the file does not exist; any other status code goes to Content-Range
 * parsing, which throws NetworkErrorException if the header is absent.
 */
private long getTotalSize() throws NetworkErrorException{

        HttpURLConnection httpConnection = createHttpConnection(0,-1);
        
        int responseCode ;
        try {
                responseCode = httpConnection.getResponseCode();
        } catch (IOException e) {
                throw new NetworkErrorException(e);
        }
        
        if(responseCode != 404){
                return getTotalSize(httpConnection);        
        }else{
                return -1;
        }
}


/**
 * Runs once on its own thread: sizes the file, sets up partitions, queues tasks and starts the
 * pool, then returns while the pool threads download. Failures during this setup close the pool
 * and report through the callback.
 */
public void run() {
        logger.debug("MultiThreadRetryBrokenHttpConnector run");

        try {       
                long totalSize =0;        
                boolean in=true;
                // Retries the size probe at once on every network error. The counter is checked
                // after incrementing, so with a limit of 3 the counts 1, 2, 3 retry and the fourth
                // failure throws, for four attempts in all.
                while(in){
                        try{
                                totalSize = this.getTotalSize();
                                this.resetDisconnectCounter();
                                in= false;
                        }catch(NetworkErrorException exp1){
                                if(this.reachDisconnectedLimit()){
                                        throw exp1;
                                }
                        }
                }
                
                
                // A missing remote file is reported as completed, not failed, so the caller moves
                // on.
                if(totalSize == -1){
                        logger.warn("file:"+entity.getUrl()+" do not exist,skit it!");
                        if(callback!=null)
                                callback.doCompleted();
                        return;
                }
                
                entity.setFullSize(totalSize);
                
                int partCount = MultiDownloadPartition.getPartitionCount(totalSize,partitionCritical);
                parts = listDownloadingParts();
                
                logger.debug(totalSize+","+partitionCritical+",listDownloadingParts:"+parts.size()+",partCount:"+partCount);
                
                // Only when nothing is on disk are fresh partitions created; partitions found on
                // disk are used as they are.
                if(parts.size() == 0){
                        for(int i=0;i<partCount;i++){
                                String partname =  MultiDownloadPartition.getPartitonFilename(entity.getFileprefix(),i);
                                long start = i*partitionCritical;
                                // End is exclusive and clipped to the file size: with
                                // partitionCritical 1048576 and a total of 2621440 the ranges are
                                // [0,1048576), [1048576,2097152) and [2097152,2621440). The task
                                // later requests up to end - 1.
                                long end = Math.min((i+1)*partitionCritical, totalSize);
                                parts.add(new MultiDownloadPartition(entity.getSaveDir(),partname,start,end));
                        }
                }
                
                // A mismatch is only logged; the download goes on with whatever partitions were
                // found.
                if(parts.size() != partCount){
                        logger.warn("the count of parts("+partCount+") is not equal the file count("+parts.size()+") found from:"+entity.getSaveDir());
                }
                for(MultiDownloadPartition part:parts){
                        threadPool.put(new PartitionDownloadTask(part));
                }
                
                // Recorded before the pool starts, since the merging task logs end - start as the
                // elapsed time.
                start=System.currentTimeMillis();
                entity.startDownload();
                threadPool.start();
                
        }catch(NetworkErrorException e){
                // A probe that keeps failing ends as a timeout, while an IOException from setting
                // up partitions ends as a failure.
                logger.error(Util.expandException(e));
                threadPool.close();
                if(callback!=null)
                        callback.doTimeout();
        }catch (IOException e) {
                logger.error(Util.expandException(e));
                threadPool.close();
                if(callback!=null)
                        callback.doFailed();
        }
}


/**
 * doSetup runs on the calling thread before the worker thread exists, so it always precedes every
 * other callback.
 */
public static void connect(GameApplication application,DownloadEntity entity, Callback callback) {
        if(callback != null)
                callback.doSetup();
        logger.debug("multi-threads retry broken http connect:"+entity.getUrl());
        new Thread(new MultiThreadRetryBrokenHttpConnector(application,entity,callback)).start();
}

/**
 * Returns true once, to the first caller that finds every partition downloaded; it then sets
 * hasMerging, so later callers, even with all parts done, get false. While any part is unfinished
 * it returns false and leaves the flag alone.
 */
private boolean needMerge(){
        
        synchronized(lock){
                for(MultiDownloadPartition part:parts){
                        if(!part.isAlreadyDownloaded()){
                                return false;
                        }
                }
                if(hasMerging==false){
                        hasMerging = true;
                        return true;
                }
                
                return false;
        }

}

/**
 * Turns a finished temp file into the partition file. An existing partition file is deleted first;
 * if renameTo fails the bytes are copied and the temp is deleted, and a copy failure is rethrown.
 * It returns true whenever it does not throw. Holding lock keeps needMerge from running while a
 * file is being moved.
 */
private boolean rename(MultiDownloadPartition part) throws IOException{
        File tmp  = new File(part.getTempPath());
        File real = new File(part.getRealPath());
        if(real.exists())
                real.delete();
        
        synchronized(this.lock){
                if(!tmp.renameTo(real)){
                        logger.warn("rename part from:"+part.getTempPath()+" to:"+part.getRealPath()+" failed, will use copyFile...");
                        try{
                                Util.copyFile(tmp, real);
                                if(!tmp.delete()){
                                        logger.warn("part's tmp file " + tmp.getAbsolutePath() + " delete failed!");
                                }
                                logger.debug("copy part from:"+part.getTempName()+" to:"+part.getRealName());
                        }catch(IOException e){
                                logger.error("copy part file from:"+part.getTempPath()+" to:"+part.getRealPath()+" failed, for"+e.toString());
                                throw e;
                        }
                }else{
                        logger.debug("rename part from:"+part.getTempName()+" to:"+part.getRealName());
                }
                return true;
        }
}

private boolean reachDisconnectedLimit(){
        this.disconnectCounter++;
        // Increments first, then compares, so the call that pushes the count past retryConnectMax
        // is the first to return true.
        return this.disconnectCounter > this.retryConnectMax;
}

private void resetDisconnectCounter(){
        this.disconnectCounter = 0;
}

/**
 * Builds the final file in the entity's temp path, then renames it to the real path and deletes
 * the partition files. The partition files are deleted only after that rename succeeds, so a
 * failed rename throws and leaves them in place.
 */
private void mergeAllPartition() throws IOException{
        logger.debug("mergeAllPartition");
        
        byte[] buffer = new byte[BUFFER_SIZE];
        
        File tmp=new File(entity.getTempPath());
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmp));
        
        // Sorts by MultiDownloadPartition's own ordering, which the concatenation relies on to put
        // the ranges in file order.
        Collections.sort(parts);
        int index = 0;
        long count = 0;
        for(MultiDownloadPartition part:parts){
                logger.debug("merge("+index+"/"+parts.size()+"):"+part.getRealPath());
                FileInputStream fis = new FileInputStream(part.getRealPath());
                //跳过Header
                long offset=part.getHeaderOffset();
                // Each partition file begins with a header of getHeaderOffset bytes that is not
                // part of the download, so it is skipped and only the data is appended.
                fis.skip(offset);
                int byteReaded=0;
                do{
                        if((byteReaded=fis.read(buffer)) > 0){
                                bos.write(buffer,0,byteReaded);
                                bos.flush();
                                count +=byteReaded;
                        }
                }while(byteReaded!=-1);
                fis.close();
                index++;
        }
        logger.debug("merge byte count:"+count);
        bos.close();
        if(!tmp.renameTo(new File(entity.getRealPath()))){
                throw new IOException("rename "+tmp+" to "+entity.getRealPath()+" failed");
        }
        for(MultiDownloadPartition part:parts){
                new File(part.getRealPath()).delete();
        }
}

/**
 * Inner class, so it uses the outer threadPool, entity, rename and retry counter. Each task
 * attempt creates its own instance, and abondoned is written by that instance's checker thread and
 * read by the downloading thread.
 */
class PartitionDownloadStreamProcessor extends BaseStreamProcessor{
        private MultiDownloadPartition part;
        private byte[] lock;
        private boolean abondoned;

        public PartitionDownloadStreamProcessor(MultiDownloadPartition part){
                this.lock=new byte[0];
                this.part=part;
                this.abondoned=false;
        }

        /**
         * Writes the stream into the partition's temp file, then renames the finished temp file.
         * It returns true only when the part is complete and renamed. Returning false either
         * leaves a re-queued task to carry on or follows a terminal callback with the pool closed.
         * When the part is already finished, is is null and length -1, and only the rename step
         * runs.
         */
        public boolean process(InputStream is,OutputStream os,long offset,long length,Callback callback){
                BufferedOutputStream bos = null;
                DownloadChecker checker = null;
                byte[] buffer = new byte[BUFFER_SIZE];
           
                int byteReaded=0;
                int count = 0;
                
                long sum = 0;
                
                try {
                        // Checks free storage against the bytes still to come before anything is
                        // written.
                        if(!Util.hasEnoughStore(length)){
                                throw new NotEnoughSpaceException("sd card has no enough space for:"+Util.getFormatSize(length));
                        }
                        if(!part.finished()){
                                File tmp = new File(part.getTempPath());
                        
                                logger.debug("tmp:"+tmp.getAbsolutePath());
                                // Opened in append mode, so bytes from an earlier attempt stay and
                                // new ones follow them.
                                bos=new BufferedOutputStream(new FileOutputStream(tmp,true));
                                // Watchdog thread that polls once a second. On timeout it hands
                                // the part to a new task and adds a pool thread, because the
                                // current thread may still be stuck in a blocking read.
                                final DownloadChecker temp_checker = new DownloadChecker(){
                         
                                        @Override
                                        public void run() {
                                                logger.debug("download checker"+part.getTempPath()+" start ");
                                                try{
                                                        while(runnable){
                                                                  if(isTimeout()){
                                                                          logger.warn("check downloading "+part.getTempPath()+" exceed 60000 seconds, put task back to pool and create new thread!");
                                                                          abondoned =true;
                                                                          // Records the size reached so far as the new
                                                                          // baseline before the replacement task is queued.
                                                                          part.setOriginDownloadedSize(part.getDownloadedSize());
                                                                          threadPool.put(new PartitionDownloadTask(part));
                                                                          // Adds a thread so the replacement task can run
                                                                          // while this one is still blocked.
                                                                          threadPool.addThread();
                                                                          break;
                                                                  }
                                                                  Thread.sleep(1000);
                                                        }
                                                }catch(InterruptedException e){
                                                        logger.error(Util.expandException(e));
                                                }
                                                logger.debug("download checker"+part.getTempPath()+" finished");
                                        }
                                };
                                checker = temp_checker;

                                new Thread(temp_checker).start();
                                do{
                                        try{
                                                 // Restarted before each read, so the timeout
                                                 // measures a single blocking read, not the whole
                                                 // transfer.
                                                 temp_checker.restart();
                                                 
                                                 // Any successful read, even of zero bytes, clears
                                                 // the shared failure count below.
                                                 byteReaded=is.read(buffer);
                                                 resetDisconnectCounter();
                                                 // the checker has handed this part over to a new task
                                                 if(abondoned){
                                                         return false;
                                                 }
                                                 // End of stream stops the watchdog, and the loop
                                                 // ends on the same -1.
                                                 if(byteReaded==-1){
                                                         temp_checker.finish();                        
                                                 }else if(byteReaded>0){
                                                         bos.write(buffer,0,byteReaded);
                                                         bos.flush();
                                                         sum +=byteReaded;
                                                         
                                                         // Checked again after the write so that bytes read
                                                         // after a handover are not added to the sizes, since
                                                         // the replacement task counts from the recorded
                                                         // baseline.
                                                         if(!abondoned){
                                                                 part.addDownloadedSize(byteReaded);
                                                                 entity.addDownloadedSize(byteReaded,false);
                                                                 
                                                                 // count starts at 0, so the view updates on the
                                                                 // first chunk and then on every
                                                                 // CR_PROGRESS_REFRESH-th chunk.
                                                                 if(count++ % Constant.CR_PROGRESS_REFRESH==0){
                                                                         // Whole-file percentage, for example 31457280 of
                                                                         // 62914560 bytes gives 50; the bar then gets half of
                                                                         // that, 25.
                                                                         int progress=(int)(entity.getDownloadedSize() * 100 / entity.getFullSize());
                                                                         ResUpdateView.setState(ResUpdateView.STATE_RUN);
                                                                         ResUpdateView.updateLoading(entity);
                                                                         ResUpdateView.setLoadBar(progress / 2);
                                                                 }
                                                         }else{
                                                                 return false;
                                                         }
                                                 }
                                        }catch(IOException e){
                                                // Read failures are wrapped so that they take the
                                                // retry path below instead of ending the download.
                                                throw new NetworkErrorException(e);
                                        }
                                }while(byteReaded!=-1);
                                logger.debug("write part successfully:"+part+"("+Util.getFormatSize(part.getContentSize())+")");
                        }

                        if(part.finished()){
                                // rename returns true or throws, and a throw ends up in the
                                // IOException handler below.
                                boolean result =rename(part);
                                if(!result){
                                        threadPool.close();
                                        if(callback!=null)
                                                callback.doFailed();
                                }
                                return result;
                        }else{
                                // An unfinished part that reports itself missing is re-queued from
                                // its current size after a 5 second pause on this pool thread; any
                                // other shortfall is treated as an IOException.
                                if(part.isMissing()){
                                        logger.warn(part+"is missing,will try it again!");
                                        part.setOriginDownloadedSize(part.getDownloadedSize());
                                        threadPool.put(new PartitionDownloadTask(part));
                                        try{
                                                Thread.sleep(5000);        
                                        }catch(InterruptedException e2){
                                                logger.warn("encounter sleep exception:"+e2.toString()+",ignore it!");
                                        }
                                        return false;
                                }else{
                                        logger.warn("check part not finish, something all right? Connect the providor!");
                                        throw new IOException();        
                                }
                        }
                } catch(FileNotFoundException e) {
                        // File and I/O errors are terminal: the pool is closed and doFailed is
                        // called.
                        logger.error(Util.expandException(e));
                        threadPool.close();
                        if(callback!=null)
                                callback.doFailed();
                        return false;
                } catch(IOException e) {
                        logger.error(Util.expandException(e));
                        threadPool.close();
                        if(callback!=null)
                                callback.doFailed();
                        return false;
                } catch(NotEnoughSpaceException e) {
                        logger.error(Util.expandException(e));
                        threadPool.close();
                        if(callback!=null)
                                callback.doInsufficient();
                        return false;
                } catch(NetworkErrorException e) {
                        // Below the limit, a network error re-queues the part from its current
                        // size and sleeps 5 seconds on this pool thread before returning; past the
                        // limit the whole download ends with doTimeout.
                        if(!reachDisconnectedLimit()){
                                logger.warn("encounter network exception("+disconnectCounter+"):"+Util.expandException(e)+",will try it again!");
                                part.setOriginDownloadedSize(part.getDownloadedSize());
                                threadPool.put(new PartitionDownloadTask(part));
                                try{
                                        Thread.sleep(5000);
                                }catch(InterruptedException e1){
                                        logger.warn("encounter sleep exception:"+e.toString()+",ignore it!");
                                }
                                return false;
                        }else{
                                logger.error("reach max network exception count("+disconnectCounter+"):"+Util.expandException(e)+",interrupt the downloading!");
                                threadPool.close();
                                if(callback!=null)
                                        callback.doTimeout();
                                return false;
                        }
                } catch(Exception e) {
                        logger.error(Util.expandException(e));
                        threadPool.close();
                        if(callback!=null)
                                callback.doFailed();
                        return false;
                } finally {
                        // Runs on every exit path, including the early returns after a handover,
                        // so the file handle is closed.
                        if(bos != null) {
                                try {
                                        bos.close();
                                } catch(IOException e) {
                                        logger.warn(Util.expandException(e));
                                }
                        }
                        
                        // Finishing the checker here means its thread is told to stop however
                        // process ends.
                        if(checker != null){
                                checker.finish();
                        }
                }
        }
}

/**
 * One queued unit of work per partition attempt; the pool calls process. A retry queues either a
 * new task or this same one.
 */
private class PartitionDownloadTask implements Processible{
        private MultiDownloadPartition part;
        
        public PartitionDownloadTask(MultiDownloadPartition part){
                this.part=part;
        }
        
        public String toString(){
                return part.getOriginFilename()+"'s task";
        }
        
        public void process() {
                // A partition already stored as a finished partition file needs no download, only
                // the merge check.
                if(part.isPartitionFile()){
                        logger.warn(part+" has downloaded,skip to check merge!");
                        if(needMerge()){
                                try{        
                                        mergeAllPartition();
                                        threadPool.close();
                                        
                                        if(callback !=null)
                                                callback.doCompleted();
                                        
                                        end=System.currentTimeMillis();
                                        logger.info("Merge finish,use time:"+(end-start));
                                }catch (IOException e) {
                                        logger.error(Util.expandException(e));
                                        threadPool.close();
                                        if(callback!=null)
                                                callback.doFailed();
                                }
                        }
                }else{
                        logger.debug("process:"+part);
                        try{
                                PartitionDownloadStreamProcessor processor = new PartitionDownloadStreamProcessor(part);
                                boolean result=false;
                                // A finished part whose temp file was never renamed skips the
                                // connection and goes straight to the rename step.
                                if(!part.finished()){
                                        // Resumes at the byte after the last one stored and asks
                                        // up to end - 1, since end is exclusive. For start
                                        // 1048576, end 2097152 and 4096 bytes stored, the header
                                        // is "bytes=1052672-2097151".
                                        HttpURLConnection httpConnection = createHttpConnection(part.getStart()+part.getDownloadedSize(),part.getEnd()-1);
                                        
                                        InputStream is;
                                        long contentLength;
                                        try{
                                                is = httpConnection.getInputStream();
                                                contentLength = getContentSize(httpConnection);
                                                // A successful connect counts as progress and clears
                                                // the shared failure count.
                                                resetDisconnectCounter();
                                                
                                        }catch(Exception e){
                                                throw new NetworkErrorException(e);
                                        }
                                        
                                        logger.debug(part+"contentLength:"+contentLength);
                                        // Recorded on the part so its later size checks can
                                        // compare against what this response delivers.
                                        part.setContentSize(contentLength);
                                        processor.setLogger(logger);
                                        result = processor.process(is,null,part.getDownloadedSizeWithHeaderOffset(),contentLength,callback);
                                        if(is != null)
                                                is.close();
                                }else{
                                        result = processor.process(null, null, part.getDownloadedSizeWithHeaderOffset(),-1, callback);
                                }
                                logger.debug("PartitionDownloadTask,"+part+" result:"+result);
                                // Only a part that finished and was renamed triggers the merge
                                // check; with a false result, any follow-up has already been
                                // queued or reported by the processor.
                                if(result){
                                        if(needMerge()){
                                                try {
                                                        mergeAllPartition();
                                                        
                                                        threadPool.close();
                                                        
                                                        if(callback!=null)
                                                                callback.doCompleted();
                                                        
                                                        end = System.currentTimeMillis();
                                                        logger.info("Download finish,use time:"+(end-start));
                                                } catch (IOException e) {
                                                        logger.error(Util.expandException(e));
                                                        threadPool.close();
                                                        if(callback!=null)
                                                                callback.doFailed();
                                                }
                                        }
                                }
                        }catch(NetworkErrorException e){
                                // Connection failures re-queue this same task, which keeps its
                                // part and downloaded size, so the next attempt resumes from there
                                // after the 5 second pause. Past the limit the pool is closed and
                                // doTimeout is called.
                                if(!reachDisconnectedLimit()){
                                        logger.warn("encounter network exception("+disconnectCounter+"):"+Util.expandException(e)+",will try it again!");
                                        threadPool.put(this);
                                        
                                        try{
                                                Thread.sleep(5000);
                                        }catch(InterruptedException e1){
                                                logger.warn("encounter sleep exception:"+Util.expandException(e1)+",ignore it!");
                                        }
                                }else{
                                        logger.error("reach max network exception count("+disconnectCounter+"):"+Util.expandException(e)+",interrupt the downloading!");
                                        threadPool.close();
                                        
                                        if(callback!=null){
                                                callback.doTimeout();
                                        }
                                }
                        } catch (IOException e) {
                                // An IOException here, for example from closing the stream, is
                                // reported as a timeout, unlike the processor, which reports I/O
                                // errors as failed.
                                logger.error(Util.expandException(e));
                                threadPool.close();
                                if(callback!=null)
                                        callback.doTimeout();
                        }
                }
        }
}
}
