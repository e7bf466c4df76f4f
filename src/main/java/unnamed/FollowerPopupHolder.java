package unnamed;

import android.widget.PopupWindow;

/** The popup that shows a user list, which a tap on a user closes before the profile opens. */
public class FollowerPopupHolder {
    public static PopupWindow popupWindow;
}
