/*
 * Class-level annotation kept at runtime and inherited by subclasses, carrying a name and a list
 * of URL patterns, both empty by default.
 */
package com.norvevo.portal.common.restfull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ResultFullAnntation {
	String name() default "" ;
	String[] urlPatterns() default {};
}
