/*
 * Holds the fully qualified class name string of the car view model.
 */
package session;

public final class CarViewModelName {
  public static String name() {
    return "com.app.hero.ui.page.live.car.CarViewModel";
  }
}
