/*
 * Annotation kept at runtime that carries a list of classes for reflection.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ClassListAnnotation
{
    Class<?>[] types();
}
