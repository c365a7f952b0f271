/*
 * Callback interface that hands a loaded ProfileData to whoever implements onDataLoaded.
 */
package app.listener;

import app.api.ProfileData;

public interface DataLoadListener {

    void onDataLoaded(ProfileData profileData);
}
