/*
 * Receives a play flag and an index when voice play status changes.
 */
package com.rallano.kksdk.api.callback;

public interface VoiceVolumeChangeListener {

    void onVoicePlayStatusChanged(boolean isPlay, int index);
}
