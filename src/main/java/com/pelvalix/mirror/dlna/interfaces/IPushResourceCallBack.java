/*
 * Two success/failure pairs: ITransportCallBack for transfers and IPlayCallBack for playback. Each
 * failure carries an Exception.
 */
package com.pelvalix.mirror.dlna.interfaces;

public interface IPushResourceCallBack {
    interface ITransportCallBack{
        void onTransportSuccess();
        void onTransportFailure(Exception e);
    }

    interface IPlayCallBack{
        void onPlaySuccess();
        void onPlayFailure(Exception e);
    }
}
