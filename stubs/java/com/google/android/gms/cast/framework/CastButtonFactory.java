// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastButtonFactory.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class CastButtonFactory {
    /** The menu item is left as it is: with no cast device there is no route to pick. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }
}
