package media.library.data.model;

import java.io.Serializable;

// One entry of the play list.
public class MediaItem implements Serializable {

    /**
     * Serializable so the item list can be passed as an Intent extra.
     */
    public String path;
}
