/*
 * A lazily created, process-wide singleton around one ThreadPoolUtils built with 1 and CORE_SIZE
 * (8). execute and shutdown forward straight to it.
 */
package com.galvenia.maillibrary.utils;

public class CachedThreadPoolUtils {

	private ThreadPoolUtils threadPoolUtils;
	
	private CachedThreadPoolUtils() {
		threadPoolUtils = new ThreadPoolUtils(1, CORE_SIZE);
	}

	private static volatile CachedThreadPoolUtils instance;

	public static CachedThreadPoolUtils getInstance() {
		if (instance == null) {
			synchronized(CachedThreadPoolUtils.class) {
				if (instance == null) {
					instance = new CachedThreadPoolUtils();
				}
			}
		}
		return instance;
	}
	
	public void execute(Runnable runnable) {
		threadPoolUtils.execute(runnable);
	}
	
	/**
	 * This shuts down the one shared pool for every caller. The instance is not cleared, so
	 * getInstance keeps returning this same wrapper.
	 */
	public void shutdown() {
		threadPoolUtils.shutDown();
	}
	
	private static final int CORE_SIZE = 8;
}
