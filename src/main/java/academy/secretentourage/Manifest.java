/*
 * Exposes a single permission name as a compile-time string constant.
 */
package academy.secretentourage;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.secretacademy.secretentourage.permission.C2D_MESSAGE";
  }
}
