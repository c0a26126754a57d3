/*
 * Runs queued Processible tasks on worker threads that block on the pool's monitor until work
 * arrives. close sets a flag that makes put ignore new tasks and take return null, which ends each
 * worker's loop. init resets the queue and flags so the pool can start again.
 */
package proj.core;

import java.util.LinkedList;

import proj.debug.Logger;

/**
 * 任务队列和工作线程; close 后不再接收任务
 */
public class ThreadPool<T extends Processible> {

	private final LinkedList<T> tasks = new LinkedList<T>();

	private final int maxThreads;

	private final Logger logger;

	private boolean closed;

	private boolean started;

	public ThreadPool(int maxThreads, Logger logger) {
		this.maxThreads = maxThreads;
		this.logger = logger;
	}

	public synchronized void init() {
		tasks.clear();
		closed = false;
		started = false;
	}

	public synchronized void put(T task) {
		if (!closed) {
			tasks.add(task);
			notifyAll();
		}
	}

	public synchronized void start() {
		if (!started) {
			started = true;
			for (int i = 0; i < maxThreads; i++) {
				// addThread can also be called later, so the thread count is not capped at
				// maxThreads.
				addThread();
			}
		}
	}

	public synchronized void addThread() {
		if (closed) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				T task;
				while ((task = take()) != null) {
					try {
						task.process();
					} catch (Exception e) {
						logger.warn("task failed:" + e);
					}
				}
			}
		}.start();
	}

	private synchronized T take() {
		while (!closed && tasks.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		// Checking closed again here lets waiting workers exit when close wakes them.
		return closed ? null : tasks.removeFirst();
	}

	public synchronized void close() {
		closed = true;
		tasks.clear();
		notifyAll();
	}
}
