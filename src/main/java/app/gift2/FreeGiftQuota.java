package app.gift2;

/**
 * Progress towards a free (honor) gift: the gifts earned (count), and progress out of max. The
 * store keeps it as three numbers, field1 to field3, in that order.
 */
public class FreeGiftQuota {
    private int count;
    private int max;
    private int progress;

    public FreeGiftQuota() {
    }

    public FreeGiftQuota(int count, int max, int progress) {
        this.count = count;
        this.max = max;
        this.progress = progress;
    }

    public int getCount() {
        return count;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    /** The quota's total, its max. */
    public int getTotal() {
        return max;
    }

    public int getField1() {
        return count;
    }

    public void setField1(int value) {
        this.count = value;
    }

    public int getField2() {
        return max;
    }

    public void setField2(int value) {
        this.max = value;
    }

    public int getField3() {
        return progress;
    }

    public void setField3(int value) {
        this.progress = value;
    }
}
