// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a plugin class; kept at run time because the host finds plugins by it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
