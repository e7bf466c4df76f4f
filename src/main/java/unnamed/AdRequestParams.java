/*
 * Holds one placement id, fixed at construction and returned by getPlacementId.
 */
package unnamed;

public class AdRequestParams {
    public final String placementId;

    public AdRequestParams(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
