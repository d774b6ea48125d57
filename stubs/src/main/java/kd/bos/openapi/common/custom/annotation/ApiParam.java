// Stand-in for the platform's OpenAPI annotation: the parameter is bound from the request
// parameter of the same name.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ApiParam {

    String value() default "";

    boolean required() default false;

    String example() default "";
}
