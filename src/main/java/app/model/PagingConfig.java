/*
 * Holds one mutable file name as a CharSequence, null until setFileName is called.
 */
package app.model;

public class PagingConfig {
    private CharSequence fileName;

    public CharSequence getFileName() {
        return fileName;
    }

    public void setFileName(CharSequence fileName) {
        this.fileName = fileName;
    }
}
