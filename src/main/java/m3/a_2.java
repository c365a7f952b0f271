package m3;

import androidx.viewbinding.ViewBinding;

/** androidx ViewBinding under the short name the app's generated Hilt bases use. */
public interface a_2 extends ViewBinding {
}
