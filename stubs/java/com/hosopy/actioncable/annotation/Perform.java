// Stand-in for actioncable-client-java's @Perform (com.hosopy.actioncable, not served): names the action a
// subscription method performs.
package com.hosopy.actioncable.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Perform {
    String value();
}
