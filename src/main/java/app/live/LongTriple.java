/*
 * Serializable holder of three long values in public fields.
 */
package app.live;

import java.io.Serializable;

public class LongTriple implements Serializable {
    public long first;
    public long second;
    public long third;
}
