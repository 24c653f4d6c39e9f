/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.selnovo.models.db;

public class TaskParent{

}
