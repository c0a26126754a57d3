/*
 * A task for ThreadPool, whose worker threads call process once for each queued item.
 */
package proj.core;

/**
 * 线程池中的一个任务
 */
public interface Processible {
	public void process();
}
