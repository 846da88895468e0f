/*
 * Splits outgoing messages across a group of TCP sockets and rebuilds incoming messages from the
 * parts that arrive on those sockets. Each socket gets its own reader thread: it reads an 8-byte
 * header and a body, waits until the header's frame number matches the shared mframeIndex, then
 * stores its part under mcloselock. The thread that stores the last expected part joins all parts
 * in socket-index order and passes the result to the data callback. Any header, read or order
 * failure sets mSocketClose, which stops every reader thread, and fires the close callback once.
 */
package com.jalvovia.shz.multicast.task;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataSocket extends Thread {
	public final String TAG = "DataSocket";
	/**
	 * Receives each complete, reassembled frame; NullDataCallback ignores it.
	 */
	public static interface DataCallback {
	    public static class NullDataCallback implements DataCallback {
	        @Override
	        public void onDataAvailable(int dataLen, byte[] bytes) {
	        }
	    }
	    public void onDataAvailable(int dataLen, byte[] bytes);
	}
	public DataCallback mDataCallBack = null;

	/**
	 * Told once when the streams end or fail; the exception is null when only the header read
	 * failed.
	 */
	public static interface CloseCallback {
	    public static class NullCompletedCallback implements CloseCallback {
	        @Override
	        public void onCompleted(Exception e) {
	        }
	    }
	    public void onCompleted(Exception e);
	}
	public CloseCallback mCloseCallBack = null;
	
	/**
	 * mDataSocketPool, out and in are filled together in the constructor, one entry per socket.
	 */
	public ArrayList<Socket> mDataSocketPool=new ArrayList<Socket>();
	public ArrayList <DataOutputStream> out = new ArrayList<DataOutputStream>();
	public ArrayList <DataInputStream> in = new ArrayList<DataInputStream>();
	public boolean mSocketClose=false;
	/**
	 * curDataListNumber counts the parts stored for the current frame; it is changed only while
	 * mcloselock is held.
	 */
	public int curDataListNumber=0,nxtDataListNumber=0;
	/**
	 * curDataList has one slot per socket index, and a slot holds that socket's part of the
	 * current frame until the frame is delivered.
	 */
	public byte [][] curDataList,nxtDataList;
	public Lock mcloselock=new ReentrantLock();
	/**
	 * A byte, so after 127 it wraps to -128, the same way the byte frame number read from a header
	 * does.
	 */
	public byte mframeIndex=0;
	public boolean isDebug=false;
	/**
	 * Upper bound on each read in readBody, and on the initial buffer size there.
	 */
	public final int MAX_TCP_SEND_DATA_SIZE=1460;
	public int THREAD_POOL_NUM=10;
	public boolean readyForNextRecv=true;
	/**
	 * threadPoolNum must not exceed socketPool.length. Each socket's streams are opened and its
	 * reader thread is started right away, so reading can begin before the constructor returns.
	 */
	public DataSocket(Socket socketPool[],int threadPoolNum) {
		if(isDebug) Log.d(TAG, "DataSocket ArrayList ");
		mSocketClose=false;
		readyForNextRecv=true;
		THREAD_POOL_NUM=threadPoolNum;
		mframeIndex=0;
		out.clear();
		in.clear();
		mDataSocketPool.clear();
		socketPoolNum=threadPoolNum;
		curDataList=new byte[socketPoolNum][];
		nxtDataList=new byte[socketPoolNum][];
		try {
			for(int i=0;i<socketPoolNum;i++) {
				mDataSocketPool.add(0,socketPool[i]);
				out.add( new DataOutputStream( socketPool[i].getOutputStream()) );
				in.add ( new DataInputStream( socketPool[i].getInputStream() ));
				curDataList[i]=null;
	    	    nxtDataList[i]=null;
				// st is overwritten on each pass and ends up holding the last runnable created.
				st=new DataSocketThread(i);
				new Thread(st).start();
			}
		} catch (UnknownHostException e) {
			  e.printStackTrace(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public DataSocketThread st=null;
	class DataSocketThread implements Runnable {
		public int portIdx;
		public DataSocketThread(int hostPortIdx) {
	        portIdx=hostPortIdx;
		}
		/**
		 * Runs with mcloselock held, once curDataListNumber has reached curSendPortNumber. Slots 0
		 * to curSendPortNumber-1 must all be filled, or the stream is treated as broken.
		 */
		private void CheckDataFinished(int curSendPortNumber) {
    		int totalLen_pre=0;
    		int i=0;
    		for(i=0;i<curSendPortNumber;i++) {
    			if (curDataList[i] != null) {
    				totalLen_pre+=curDataList[i].length;
    			} else {
    				Log.d(TAG, "CheckDataFinished null "+i+" with data len "+totalLen_pre);
    				// A missing part ends the whole connection rather than skipping the frame.
    				Exception e=new IOException("end/error of stream");
					if(mCloseCallBack != null) {
						// mDataCallBack and mCloseCallBack are nulled, so no data arrives after
						// the close notice and the notice is given only once.
						mDataCallBack=null;
						mCloseCallBack.onCompleted(e);
						mCloseCallBack=null;
					}
    				mSocketClose=true;
    				return;
    			} //else
    		} //for
    		// Always true when the loop above did not return.
    		if (i == curSendPortNumber) {
    			int offset_pre=0;
    			byte[] data=new byte[totalLen_pre];
    			for(i=0;i<curSendPortNumber;i++) {
    				// Parts are joined by socket index, not by the order they arrived; for
    				// example, parts of 1452 and 96 bytes give one 1548-byte frame.
    				System.arraycopy(curDataList[i], 0, data, offset_pre, curDataList[i].length);
   					offset_pre+=curDataList[i].length ;
    			}
    			if(isDebug)Log.d(TAG, "finished full data length("+mframeIndex+") "+ offset_pre+", prereadLen "+totalLen_pre);
    			if(mDataCallBack!=null)mDataCallBack.onDataAvailable(totalLen_pre, data);
    			// Slots are cleared and mframeIndex is advanced, which releases the readers
    			// waiting for the next frame number.
    			for(i=0;i<curSendPortNumber;i++) curDataList[i]=null ;
    			mframeIndex++;
				readyForNextRecv=true;
    		}
		}
		/**
		 * Reads one part from the socket at portIdx and stores it into the current frame. A bad
		 * header, a short body or a close while waiting all end the connection.
		 */
		private void ReadData(byte[] hdata,int portIdx) {
			DataInputStream sin = in.get(portIdx);
			
			byte idx,curSendPortNumber,FrameIdx;
			int len=0;
			if(in ==null)  {
				waitTimes(1);
				return;
			}
			if(!readHeader(portIdx,hdata,sin)) {
				if(mCloseCallBack != null) {
					mDataCallBack=null;
					mCloseCallBack.onCompleted(null);
					mCloseCallBack=null;
				}
	            mSocketClose=true;
	            return;
			}
            // The length is little-endian in bytes 0 to 3; for example, DC 05 00 00 gives 0x05DC =
            // 1500.
            len = (((int)hdata[3] & 0xff) << 24) + (((int)hdata[2] & 0xff) << 16)
            		+ (((int)hdata[1] & 0xff) << 8) + (((int)hdata[0] & 0xff) << 0)  ;
            
            curSendPortNumber=hdata[4];
            idx=hdata[5];
            FrameIdx=hdata[6];
            if(isDebug)Log.d(TAG, "tcp ReadData SendPortNumber number "+curSendPortNumber+", idx:"+idx+",portIdx:["+portIdx+"],dataLen:"+len+",FrameIdx:("+FrameIdx+") with poolnum"+socketPoolNum);

            // The part index must equal this socket's index, and the part count must be between 1
            // and the pool size.
            if(idx !=portIdx || len < 0 || curSendPortNumber < 1 || curSendPortNumber > socketPoolNum) {   //connect sequence or header error
				if(isDebug)Log.d(TAG, "tcp ReadData portIdx error "+idx+" with poolnum"+socketPoolNum);
				Exception e=new IOException("end/error of stream");
				if(mCloseCallBack != null) {
					mDataCallBack=null;
					mCloseCallBack.onCompleted(e);
					mCloseCallBack=null;
				}
	            mSocketClose=true;
	            return;
            }

            // The body is read before the frame check, so this thread holds the next frame's part
            // while it waits.
            byte[]m1;
			try {
				m1=readBody(sin,len);
			} catch (IOException e) {
				if(isDebug)Log.d(TAG, "tcp readFully portIdx error "+idx+" with poolnum"+socketPoolNum);
				e.printStackTrace();
				if(mCloseCallBack != null) {
					mDataCallBack=null;
					mCloseCallBack.onCompleted(e);
					mCloseCallBack=null;
				}
	            mSocketClose=true;
	            return;
			}
			// Polls every 1 ms until the frames before this one are delivered; a close set by
			// another thread ends the wait.
			while(FrameIdx !=mframeIndex) {
				waitTimes(1);
				if(mSocketClose) {
					Log.e(TAG, "Exit reading socket");
					Exception e1=new IOException("end/error of stream");
					if(mCloseCallBack != null) {
						mDataCallBack=null;
						mCloseCallBack.onCompleted(e1);
						mCloseCallBack=null;
					}
		            mSocketClose=true;
		            return;
				}
			}
			mcloselock.lock();
			if(isDebug)Log.d(TAG, "after ReadData["+portIdx+"],FrameIdx:("+FrameIdx+") curDataListNumber"+curDataListNumber+" with poolnum"+socketPoolNum);
			// Each socket index writes only its own slot; the shared counter needs the lock.
			curDataList[portIdx]=m1;
			curDataListNumber++;
			// Only the thread whose part brings the count to the header's part count delivers the
			// frame.
			if (curDataListNumber == curSendPortNumber) { //reach the max recv port number
		       	if(isDebug)Log.d(TAG, "FrameIdx:("+mframeIndex+") reach full socket data" +", with poolnum"+socketPoolNum);
		    		CheckDataFinished(curSendPortNumber);
		       	if(isDebug)Log.d(TAG, "FrameIdx:("+mframeIndex+") reach full end socket data "+" with poolnum"+socketPoolNum);
				curDataListNumber = 0;
			}
			mcloselock.unlock();
			if(isDebug)Log.d(TAG, "ReadData["+portIdx+"] ,FrameIdx:("+mframeIndex+") Content finish:  with poolnum"+socketPoolNum);
		}
		/**
		 * Reads exactly len bytes in chunks of at most MAX_TCP_SEND_DATA_SIZE, and throws
		 * EOFException if the stream ends first. A len of 0 returns an empty array without
		 * reading.
		 */
		private byte[] readBody(DataInputStream sin,int len) throws IOException {
			ByteArrayOutputStream body=new ByteArrayOutputStream(Math.min(len,MAX_TCP_SEND_DATA_SIZE));
			byte[] chunk=new byte[MAX_TCP_SEND_DATA_SIZE];
			int remaining=len;
			while(remaining>0) {
				int n=sin.read(chunk,0,Math.min(chunk.length,remaining));
				if(n<0) throw new EOFException();
				body.write(chunk,0,n);
				remaining-=n;
			}
			return body.toByteArray();
		}
		/**
		 * Fills all 8 header bytes or returns false on any IOException, including end of stream.
		 */
		private boolean readHeader(int portIdx,byte[] head,DataInputStream sin) {
			try {
				sin.readFully(head);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Reads parts until mSocketClose is set. A thread blocked in a socket read notices the
		 * flag only after that read returns or fails.
		 */
		@Override
		public void run() {
			if(isDebug)Log.d(TAG, "DataSocketThread start:"+portIdx);
			byte[] hdata=new byte[8];
			while (true) {
				if(mSocketClose) break;
				if (readyForNextRecv == false ) {
					waitTimes(1);
					continue;
				}
				ReadData(hdata,portIdx);
			} //while
    		Socket s1;
    		// Teardown errors are ignored, because the socket may already be closed by the peer.
    		s1=mDataSocketPool.get(portIdx);
    		try {
				if(!s1.isInputShutdown()) s1.shutdownInput();
				if(!s1.isOutputShutdown()) s1.shutdownOutput();
				out.get(portIdx).close();
				in.get(portIdx).close();
				s1.close();
			} catch (Exception e) {
			}
    		if(isDebug)Log.d(TAG, "DataSocketThread Exit..."+portIdx);
		}
	}
	/**
	 * Only sets the flag; reader threads close their own sockets when they next check it.
	 */
	public void Destroy() {
		if(isDebug)Log.d(TAG, "Destroy start");
		mSocketClose=true;
	}
	private void waitTimes(long ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void close() {
		mSocketClose=true;
	}

	public boolean isOpen() {
		boolean ret=true;
		if(mSocketClose==true) ret=false;
		return ret;
	}

	/**
	 * Sends bytes as up to THREAD_POOL_NUM parts, part i on socket i, each with an 8-byte header.
	 * Example with a pool of 10: 3000 bytes give setlen 3 (2 full slices plus a 96-byte
	 * remainder), so parts of 1452, 1452 and 96 bytes.
	 */
	public boolean sendData(byte autoRawMode, byte[] bytes) {
		int setlen=bytes.length / 1452, curSendPortNumber;
		if( (bytes.length % 1452)!= 0) setlen+=1;
		if( setlen > THREAD_POOL_NUM) 	curSendPortNumber =THREAD_POOL_NUM;
		else curSendPortNumber = setlen;
		int eachSendSlice=1452;
		// When the message needs all sockets, the slice grows to length/count + count. For 20000
		// bytes and 10 sockets that is 2010, and the last part gets 20000 - 9*2010 = 1910.
		if( curSendPortNumber >= THREAD_POOL_NUM)  {
			eachSendSlice= (bytes.length /  curSendPortNumber);
			eachSendSlice= eachSendSlice+ curSendPortNumber ;
		}
		int partSlice;
		int offset_pre=0;
		
		try {
			for(int i=0;i< curSendPortNumber;i++) {
				if( i ==  curSendPortNumber -1) {
					// The last part takes whatever is left, so all parts add up to bytes.length.
					partSlice=bytes.length - eachSendSlice * i ;
				} else partSlice=eachSendSlice;
	            // Header layout: bytes 0 to 3 hold the little-endian part length, 4 the part
	            // count, 5 the part index, 6 autoRawMode (which the reader treats as the frame
	            // number) and 7 zero.
	            sdata[0]=(byte)(partSlice  >> 0 & 0xff);
	            sdata[1]=(byte)(partSlice  >> 8 & 0xff);
	            sdata[2]=(byte)(partSlice  >> 16 & 0xff);
	            sdata[3]=(byte)(partSlice  >> 24 & 0xff);
	            sdata[4]=(byte) curSendPortNumber;
				sdata[5]=(byte)i;
				sdata[6]=(byte)(autoRawMode & 0xff);
				sdata[7]=(byte)(0);

				if( i < out.size()){
					DataOutputStream sout=out.get(i);
					sout.write(sdata);
					sout.write(bytes, offset_pre, partSlice);
					sout.flush();
				}
				offset_pre+=partSlice;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public void setClosedCallback(CloseCallback closedCallback) {
		mCloseCallBack=closedCallback;
	}
	public void setDataCallback(DataCallback dataCallback) {
		mDataCallBack=dataCallback;
	}
	public int socketPoolNum=10;
	/**
	 * Header buffer reused for every part by both sendData methods.
	 */
	public byte[] sdata=new byte[8];
	/**
	 * Same split as above, computed from mdata only, with msdata sent ahead of mdata in part 0.
	 * Write errors are thrown to the caller instead of returning false.
	 */
	public boolean sendData(byte autoRawMode, byte[] msdata, byte[] mdata) throws IOException {
		int setlen=mdata.length / 1452, curSendPortNumber ,i;
		int partSlice;
		int offset_pre=0;
		int eachSendSlice=1452;
		
		if( (mdata.length % 1452)!= 0) setlen+=1;
		if( setlen > THREAD_POOL_NUM) 	curSendPortNumber =THREAD_POOL_NUM;
		else curSendPortNumber = setlen;
		if( curSendPortNumber >= THREAD_POOL_NUM)  {
			eachSendSlice= (mdata.length /  curSendPortNumber)  + curSendPortNumber ;
		}
		
		for(i=0;i< curSendPortNumber;i++) {
			if( i ==  curSendPortNumber -1) {
				partSlice=mdata.length - eachSendSlice * i ;
			} else partSlice=eachSendSlice;
			// Part 0's header length counts msdata as well, so the reader's frame is msdata
			// followed by mdata.
			if(i==0) partSlice+=msdata.length;

            if(i==0) {
	            sdata[0]=(byte)(partSlice  >> 0 & 0xff);
	            sdata[1]=(byte)(partSlice  >> 8 & 0xff);
	            sdata[2]=(byte)(partSlice  >> 16 & 0xff);
	            sdata[3]=(byte)(partSlice  >> 24 & 0xff);
            } else {
	            sdata[0]=(byte)(partSlice  >> 0 & 0xff);
	            sdata[1]=(byte)(partSlice  >> 8 & 0xff);
	            sdata[2]=(byte)(partSlice  >> 16 & 0xff);
	            sdata[3]=(byte)(partSlice  >> 24 & 0xff);
            }
            sdata[4]=(byte) curSendPortNumber;
			sdata[5]=(byte)i;
			sdata[6]=(byte)(autoRawMode & 0xff);
			sdata[7]=(byte)(0);
			if( i < out.size()){
				DataOutputStream sout=out.get(i);
				sout.write(sdata);
				if(i==0) sout.write(msdata);
				// Subtracts msdata's length again, so only mdata's share is copied and offset_pre
				// tracks mdata alone.
				sout.write(mdata, offset_pre, partSlice-(i==0?msdata.length:0));
				sout.flush();
				offset_pre+=partSlice-(i==0?msdata.length:0);
			}
		}
		return true;
	};

}
