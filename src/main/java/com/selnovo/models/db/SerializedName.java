/*
 * Runtime-retained annotation that gives a field its stored key name, empty by default.
 */
package com.selnovo.models.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {
    String fieldName() default "";
}
