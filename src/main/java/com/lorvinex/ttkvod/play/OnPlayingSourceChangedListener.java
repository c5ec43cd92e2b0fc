/*
 * Callback told the id of the play source that has become current.
 */
package com.lorvinex.ttkvod.play;

public interface OnPlayingSourceChangedListener {
	public abstract void onPlayingSourceChanged(int sourceId);
}
