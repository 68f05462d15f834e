/*
 * Runtime-visible annotation that binds a controller class or method to a URI path and an HTTP
 * verb, GET unless stated.
 */
package org.jaldevex.angela.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequestMapping {
    String value();

    RequestMethod method() default RequestMethod.GET;
}
