package app.device;

/**
 * One device signed in to the account, as the online-device list shows it: its kind (type 4 iPad,
 * 6 Mac, others phones), title and description, and whether it is this device.
 */
public class DeviceInfo {
    public int type;
    public boolean isLocal;
    private String title;
    private String intro;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
