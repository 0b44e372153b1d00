/*
 * Process-wide holder of four lazily created thread pools, each wrapped in a ThreadPoolProxy that
 * builds a new executor on submission if the old one was shut down. Callers get the manager
 * through getInstance, pick a pool by its getter and submit Runnables through execute. cancel and
 * contains see only tasks still waiting in the queue, not ones already running.
 */
package com.velroto.android.common.pool;

import com.velroto.android.common.util.Logger;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 * @ClassName: ThreadManager 
 */
public class ThreadManager {
	private volatile ThreadPoolProxy mLongPool;
	private volatile ThreadPoolProxy mShortPool;
	private volatile ThreadPoolProxy mDownloadPool;
	private volatile ThreadPoolProxy mImageDownloadPool;

	public static class ThreadPoolProxy {
		private ThreadPoolExecutor mPool;
		private int mCorePoolSize;
		private int mMaximumPoolSize;
		private long mKeepAliveTime;

		private ThreadPoolProxy(int corePoolSize, int maximumPoolSize,
				long keepAliveTime) {
			super();
			mCorePoolSize = corePoolSize;
			mMaximumPoolSize = maximumPoolSize;
			mKeepAliveTime = keepAliveTime;
			init();
		}

		public ThreadPoolExecutor getThreadPoolExecutor() {
			return mPool;
		}
		public synchronized void execute(Runnable runnable) {
			if (runnable == null) {
				Logger.e("VelrotoIVRCommon","execute Runnable is null");
				return;
			}
			// A shut-down executor rejects new tasks, so a new one is built with the stored sizes
			// before submitting; synchronized stops two execute calls from rebuilding at once.
			if (mPool.isShutdown() || mPool.isTerminated() || mPool.isTerminating()) {
				Logger.e("VelrotoIVRCommon","execute mPool is null or is shutdown");
				init();
			}
			mPool.execute(runnable);
		}

		private void init() {
			Logger.e("VelrotoIVRCommon","init mCorePoolSize="+mCorePoolSize+"**mMaximumPoolSize="+mMaximumPoolSize+"**mKeepAliveTime" + mKeepAliveTime);
			// The queue is unbounded, so new tasks wait in it instead of starting threads above
			// mCorePoolSize, and AbortPolicy rejects only after shutdown; keep-alive is in
			// milliseconds.
			mPool = new ThreadPoolExecutor(
					mCorePoolSize,
					mMaximumPoolSize, 
					mKeepAliveTime,
					TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
					Executors.defaultThreadFactory(), 
					new ThreadPoolExecutor.AbortPolicy());
		}

		public synchronized void cancel(Runnable run) {
			// isTerminating is true only after shutdown, so this acts while the pool runs or is
			// still draining; removal succeeds only for tasks not yet started.
			if(mPool!=null && (!mPool.isShutdown() || mPool.isTerminating())){
				mPool.getQueue().remove(run);
			}
		}
		
		public synchronized boolean contains(Runnable run) {
			if(mPool!=null && (!mPool.isShutdown() || mPool.isTerminating())){
				return mPool.getQueue().contains(run);
			}
			return false;
		}

		public void shutdown() {
			mPool.shutdown();
		}

		public List<Runnable> shutdownNow() {
			return mPool.shutdownNow();
		}

		public boolean isShutdown() {
			return mPool.isShutdown();
		}

		public boolean isTerminated() {
			return mPool.isTerminated();
		}
	}

	public ThreadPoolProxy getDownloadPool() {
		if (mDownloadPool == null) {
			// Double-checked locking: the volatile field lets the unlocked first check see a fully
			// built proxy, and the class lock stops concurrent first calls from building two.
			synchronized (ThreadManager.class) {
				if (mDownloadPool == null) {
					mDownloadPool = new ThreadPoolProxy(2,3, 5l);
				}
			}
		}
		return mDownloadPool;
	}
	
	public ThreadPoolProxy getLongPool() {
		if (mLongPool == null) {
			synchronized (ThreadManager.class) {
				if (mLongPool == null) {
					mLongPool = new ThreadPoolProxy(6,7, 5l);
				}
			}
		}
		return mLongPool;
	}

	public ThreadPoolProxy getShortPool() {
		if (mShortPool == null) {
			synchronized (ThreadManager.class) {
				if (mShortPool == null) {
					mShortPool = new ThreadPoolProxy(2,3, 5l);
				}
			}
		}
		return mShortPool;
	}
	
	public ThreadPoolProxy getImageDownloadPool() {
		if (mImageDownloadPool == null) {
			synchronized (ThreadManager.class) {
				if (mImageDownloadPool == null) {
					mImageDownloadPool = new ThreadPoolProxy(3,4, 5l);
				}
			}
		}
		return mImageDownloadPool;
	}

	/**
	 * 单列模式懒汉式
	 */
	private static class SingtonProxyClass {
		/**
		 * The JVM initializes this holder class once, on the first getInstance call, which creates
		 * the single manager.
		 */
		public static ThreadManager instance = new ThreadManager();
	}

	public static ThreadManager getInstance() {
		return SingtonProxyClass.instance;
	}

	private ThreadManager() {
	}
}
