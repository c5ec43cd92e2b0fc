/*
 * Subclass of the support library FileProvider that adds no behavior of its own.
 */
package com.lorvinex.ad;

import android.support.v4.content.FileProvider;

public class TTkFileProvider extends FileProvider {
}
