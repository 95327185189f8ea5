/*
 * One callback that carries an event number and its data to DlnaPlayer.
 */
package com.hpplay.sdk.source.player.multipoint;

public interface PlayerListener {

    void onEvent(int what, Object data);
}
