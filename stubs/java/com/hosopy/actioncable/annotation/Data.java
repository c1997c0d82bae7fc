// Stand-in for actioncable-client-java's @Data (com.hosopy.actioncable, not served): names the data key of a
// subscription method's parameter.
package com.hosopy.actioncable.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Data {
    String value();
}
