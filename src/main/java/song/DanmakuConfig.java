/*
 * An empty class with no fields or methods; it carries only its type.
 */
package song;

public class DanmakuConfig {
}
