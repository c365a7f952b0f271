/*
 * An empty class with no fields or methods of its own.
 */
package reward;

public class RewardRecord {
}
