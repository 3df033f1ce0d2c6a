/*
 * Adds nothing to FileProvider and inherits all of its behaviour unchanged.
 */
package com.alritia.utils;

import android.support.v4.content.FileProvider;

public class RoseFileProvider extends FileProvider {
}
