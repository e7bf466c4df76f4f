/*
 * Contract for fetching a list of items from a link and receiving an ItemResult.
 */
package unnamed;

import java.util.List;

public interface ItemSource {
	public void onResult(ItemResult result);
	public List fetchItems(String link);
}
