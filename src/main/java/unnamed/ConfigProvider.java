/*
 * Names a ConfigSource subtype that adds no members of its own.
 */
package unnamed;

public interface ConfigProvider extends ConfigSource{}
