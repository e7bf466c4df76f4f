package unnamed;

/** One playable or downloadable quality of an episode: its label and its file URL. */
public interface QualitySource {
    String getFileUrl();

    String getLabel();
}
