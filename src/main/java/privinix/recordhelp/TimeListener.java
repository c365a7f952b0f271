/*
 * Declares one callback taking a long expected time and an int actual time.
 */
package privinix.recordhelp;

public interface TimeListener
{
    public abstract void onProgressChanged(long expectedTime, int actualTime);
}
