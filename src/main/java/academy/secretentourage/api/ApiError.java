/*
 * Declares an empty class with no fields or methods.
 */
package academy.secretentourage.api;

public class ApiError {
}
