package unnamed;

import java.util.ArrayList;

/** An anime's episodes in the order of its data file, first episode first. */
public class EpisodeList extends ArrayList<Episode> {
}
