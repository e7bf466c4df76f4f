package unnamed;

/**
 * Handed by an ad loader to every ad it builds.
 */
public class AdLoaderConfig {
}
