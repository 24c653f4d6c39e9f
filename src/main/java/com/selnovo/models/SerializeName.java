/*
 * Runtime-visible annotation carrying an alternative field name, readable through reflection.
 */
package com.selnovo.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeName {
    String fieldName() default "";
}
