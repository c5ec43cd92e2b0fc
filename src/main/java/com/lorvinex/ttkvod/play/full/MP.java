/*
 * Names the player back ends; the Vitamio value is kept only as a deprecated entry.
 */
package com.lorvinex.ttkvod.play.full;

public enum MP {
    Android,
    /**
     * Vitamio 已废弃
     */
    @Deprecated
    Vitamio,
    Ijk,
}
