/*
 * Holds a list of provinces, each carried as a Song with a name and path, plus a baseUrl string.
 */
package area;

import java.util.ArrayList;

public class ProvinceData {
    /**
     * Null until setProvinces is called; the list passed in is kept as given.
     */
    private ArrayList<Song> provinces;
    private String baseUrl;

    public ArrayList<Song> getProvinces() {
        return provinces;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setProvinces(ArrayList<Song> provinces) {
        this.provinces = provinces;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
