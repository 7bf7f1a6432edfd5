package com.norletix.www.kouyuxiu.tools;

import android.media.MediaPlayer;

/**
 * 应用自己的播放器,目前与MediaPlayer相同
 *
 */
public class MyMediaPlayer extends MediaPlayer {
}
