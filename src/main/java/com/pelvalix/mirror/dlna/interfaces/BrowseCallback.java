/*
 * Callbacks that return browse results as a single list: videos through VideoBrowseCallback and
 * audio items through MusicBrowseCallback.
 */
package com.pelvalix.mirror.dlna.interfaces;

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.bean.VideoData;

import java.util.List;

public interface BrowseCallback {

    interface VideoBrowseCallback{
       void onResult(List<VideoData> videoDataList);
    }

    interface MusicBrowseCallback{
        void onResult(List<AudioData> musicDataList);
    }
}
