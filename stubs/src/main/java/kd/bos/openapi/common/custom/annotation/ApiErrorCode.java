// Stand-in for the platform's OpenAPI annotation that documents one error code.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiErrorCode {

    String code();

    String desc() default "";
}
