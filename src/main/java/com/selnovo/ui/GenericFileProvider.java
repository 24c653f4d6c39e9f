package com.selnovo.ui;

import android.support.v4.content.FileProvider;

/**
 * File provider class to share file with external apps.
 */
public class GenericFileProvider extends FileProvider {
}
