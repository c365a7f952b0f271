package un;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retrofit's @Query under the short name app.fashion.FashionApi uses. Retrofit reads only its own
 * annotations, so the services it builds carry retrofit2.http's (fashion.FigureApi).
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface t_2 {
    /** The query parameter name. */
    String value();
}
