/*
 * UserProperty subtype that adds only a fixed serialization id.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Interest extends UserProperty implements Serializable {

    private static final long serialVersionUID = 1234567890L;

}
