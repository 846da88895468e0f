/*
 * Bundles an encoded frame buffer with its flags and ptsUsec; the constructor keeps the buffer
 * reference itself, not a copy.
 */
package com.pelvalix.mirror.dlna.bean;

import java.nio.ByteBuffer;

public  class FrameInfo {
    public FrameInfo(ByteBuffer encodedFrame,int flags, long ptsUsec) {
      this.encodedFrame = encodedFrame;
      this.flags = flags;
      this.ptsUsec = ptsUsec;
    }
    public ByteBuffer encodedFrame = null;
    public int flags;
    public long ptsUsec;
  }
