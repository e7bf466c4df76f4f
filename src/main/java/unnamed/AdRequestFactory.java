/*
 * Declares one factory method that builds an AdRequest2 from two boolean flags.
 */
package unnamed;

public interface AdRequestFactory {

    AdRequest2 createAdRequest(boolean firstFlag, boolean secondFlag);
}
