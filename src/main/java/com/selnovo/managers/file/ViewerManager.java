/*
 * Declares ViewerManager, a class with no fields or methods.
 */
package com.selnovo.managers.file;

public class ViewerManager {
}
