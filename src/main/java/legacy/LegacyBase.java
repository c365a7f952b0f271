/*
 * Deprecated subclass of ChorusItem2 that adds no members of its own.
 */
package legacy;

import chorus.ChorusItem2;

@Deprecated
public class LegacyBase extends ChorusItem2 {
}
