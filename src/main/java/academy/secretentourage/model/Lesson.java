/*
 * Serializable wrapper for one package-private lesson string with no accessors.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Lesson implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    String lesson;
}
