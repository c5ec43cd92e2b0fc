/*
 * Completion callback with no arguments, unlike IMediaPlayer's listener, which receives the
 * player.
 */
package com.lorvinex.ttkvod.play.full;

public interface OnCompletionListener {
    void onCompletion();
}
