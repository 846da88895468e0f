/*
 * Callbacks for a reverse screen session: start, exit, and errors reported as one of the numeric
 * codes declared here plus a text message.
 */
package com.obbetia.icast.phone.interfaces;

/**
 * 反向投屏监听接口
 */
public interface ReverseScreenListener {
    /**
    * 编码线程错误
    */
   int CODE_ENCODER_ERROR =10000 ;
    /**
    * 解码线程错误
    */
   int  CODE_DECODER_ERROR =10001 ;
    /**
    * socket 连接错误
    */
   int CODE_SOCKET_ERROR =10002 ;

   /**
   * 是否支持音频
   */
   int CODE_IS_SUPPORT_AUDIO =10003 ;

   /**
   * 不支持音频
   */
   int CODE_NOT_SUPPORT_AUDIO =10004 ;

    void onError(int code ,String error) ;

    void onExit() ;

    void onStart() ;

}
