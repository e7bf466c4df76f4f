/*
 * Checks catalogue rules under Robolectric: how an anime built from list JSON matches search terms
 * and genres, how AnimeList's find and get differ, and that VersionChecker accepts only the given
 * digest for the signing certificate set on the activity's package.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {
    @Test
    public void searchTermsGenresAndListMembership() throws Exception {
        // The JSON holds one anime whose only alternate title is a two-word phrase. Its first word
        // matches as a prefix; its second word does not, and only anywhere-matching finds it. Both
        // checks succeed with lowercase terms against mixed-case text.
        Anime anime = new AnimeList(new JSONObject("{\"anime\":[{\"id\":\"sky\",\"title\":\"Sky Garden\","
                + "\"genres\":[\"Fantasy\"],\"search_index\":[\"Sora no Niwa\"]}]}")).get(0);
        assertTrue(anime.getSearchIndex().matchesPrefix("sora"));
        assertFalse(anime.getSearchIndex().matchesPrefix("niwa"));
        assertTrue(anime.getSearchIndex().matchesAnywhere("niwa"));
        // matchesAny succeeds as soon as one listed genre matches, here ignoring case; none
        // matching gives false.
        assertTrue(anime.getGenres().matchesAny(Arrays.asList("Drama", "fantasy")));
        assertFalse(anime.getGenres().matchesAny(Arrays.asList("Drama")));
        // find answers only for ids the list holds; get looks the anime up in the catalogue.
        assertNull(new AnimeList().find("sky"));
        assertEquals("Sky Garden", new AnimeList().get("sky").getTitle());
    }

    @Test
    public void theTamperCheckPassesOnlyTheInstalledCertificate() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Replaces the package's signatures with a single two-byte certificate, so the checker has
        // exactly one certificate to compare.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2})};
        assertTrue(new VersionChecker().check(activity, "A12871FEE210FB8619291EAEA194581CBD2531E4B23759D225F6806923F63222"));
        // A lowercase string that also differs in its last digit fails, and so does the empty
        // string.
        assertFalse(new VersionChecker().check(activity, "a12871fee210fb8619291eaea194581cbd2531e4b23759d225f6806923f63221"));
        assertFalse(new VersionChecker().check(activity, ""));
    }
}
