/*
 * Listens on a run of consecutive TCP ports, one listener thread per port, and gathers one
 * accepted socket per port into a shared pool. When the pool reaches THREAD_POOL_NUM sockets, it
 * snapshots and resets the pool, then passes the group to the callback as a new DataSocket.
 * SocketPool, SocketSize and startTs are shared by all listener threads and changed under
 * Socketlock. stop() closes every listener, which ends the blocked accepts.
 */
package com.jalvovia.shz.multicast.task;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataSocketServer {
	public final String TAG="DataSocketServer";
	/**
	 * Listener i binds to base + i; for example, base 21200 with 10 sockets uses ports 21200 to
	 * 21209.
	 */
	public int mDataSocketPortBase = 21200;
	public static interface SocketRequestCallback {
	    class NullCompletedCallback implements SocketRequestCallback {
	        @Override
	        public void onConnected(DataSocket socket, Exception e) { }
	    }
	    void onConnected(DataSocket socket, Exception e);
	}

	public SocketRequestCallback mCallback;
	public int THREAD_POOL_NUM=10;
	/**
	 * volatile, so the listener threads see stop() without taking a lock.
	 */
	public volatile boolean stopFlag=false;
	/**
	 * A copy-on-write list, so stop() can walk it while listener threads are still adding to it.
	 */
	private final List<ServerSocket> mServerSockets=new CopyOnWriteArrayList<ServerSocket>();
	
	public int GetPortPoolNumber() {
		return THREAD_POOL_NUM;
	}
	public DataSocketServer(int port,SocketRequestCallback callBack,int threadPoolNum) {
		Log.d(TAG, "DataSocketServer created");
		mCallback=callBack;
		mDataSocketPortBase=port;
		stopFlag=false;
		THREAD_POOL_NUM=threadPoolNum;
		// the pool was sized with the default count; grow it to the requested one
		if(THREAD_POOL_NUM > SocketPool.length) SocketPool=new Socket[THREAD_POOL_NUM];
		clearDataSocketPool();
		for(int i=0;i<THREAD_POOL_NUM;i++) {
			DataSocketServerThread sserver=new DataSocketServerThread(i);
			new Thread(sserver).start();
		}
	}
	class DataSocketServerThread implements Runnable {
		public int portIdx;
		public DataSocketServerThread( int hostPortIdx ) 
		{ 
			portIdx=hostPortIdx;
		}
		/**
		 * Blocks for one connection on this port. Returns false after an accept error, which ends
		 * this listener's loop.
		 */
		private boolean WaitConnection(int portIdx,ServerSocket serverSocket)  {
			try {
				Socket socket = serverSocket.accept();
				Socketlock.lock(); 
				SocketPool[portIdx]=socket;
				long cur=System.currentTimeMillis();
				if(SocketSize==0) startTs=cur;
				SocketSize++;
				int size=SocketSize;
				Log.d(TAG, "WaitConnection accept:"+portIdx +"with pool size "+SocketSize+",BASE:"+mDataSocketPortBase);
				Socket[] readyPool=null;
				// The socket that completes the group takes a copy of the pool and empties it, so
				// the next group starts counting from zero.
				if(size==THREAD_POOL_NUM) {
					readyPool=SocketPool.clone();
		        	clearDataSocketPool();
		        	startTs=0;
				}
				Socketlock.unlock();
				// The DataSocket is built and the callback is made outside the lock, so other
				// ports can keep accepting meanwhile.
				if(readyPool!=null) {
					Log.d(TAG, "WaitConnection["+portIdx+"] accept:"+size +",BASE:"+mDataSocketPortBase);
		        	mCallback.onConnected(new DataSocket(readyPool,THREAD_POOL_NUM),null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An accept that fails because stop() closed the listener is not reported as an
				// error.
				if(stopFlag) return false;
				mCallback.onConnected(null,e);
				return false;
			}
			return true;
		}
		@Override
		public void run() {
			Log.d(TAG, "Enter DataSocketServerThread:"+portIdx+",Port:"+(mDataSocketPortBase+portIdx));
			ServerSocket serverSocket ;
			try {
				serverSocket = new ServerSocket();
				mServerSockets.add(serverSocket);
				// Set before binding, so sockets accepted from this listener use a 1 MiB receive
				// buffer.
				serverSocket.setReceiveBufferSize(1024 * 1024);
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(mDataSocketPortBase+portIdx));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			while (true) {
				if(stopFlag) break;
				if(WaitConnection(portIdx,serverSocket) == false) break;
			}
			try { 
				if(!serverSocket.isClosed()) serverSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.d(TAG, "DataSocketServerThread Exiting..."+mDataSocketPortBase);
		}
	}

	/**
	 * Clears slots up to THREAD_POOL_NUM and resets the count; callers other than the constructor
	 * hold Socketlock.
	 */
	public void clearDataSocketPool() {
		Log.d(TAG, "clearDataSocketPool");
		for(int i=0;i<THREAD_POOL_NUM;i++) {
			SocketPool[i]=null;
		}
		SocketSize=0;
	}

	private void CheckAllSocketsFinished() {
	}

	private void waitTimes(long ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field initialisers run in order, so this uses the default THREAD_POOL_NUM of 10.
	 */
	public Socket[] SocketPool=new Socket[THREAD_POOL_NUM];
	public Lock Socketlock=new ReentrantLock();
	public int SocketSize=0;
	public long startTs=0;
	/**
	 * Closing each listener unblocks its accept(), and stopFlag then keeps that failure from
	 * reaching the callback.
	 */
	public void stop() {
		Log.d(TAG, " CloseDataServer"+mDataSocketPortBase);
		stopFlag=true;
		for(ServerSocket s : mServerSockets) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
