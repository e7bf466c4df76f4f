/*
 * Builds an ObjectAnimator that moves the target's property along a Path. The null converter means
 * the property must take PointF values directly.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

public abstract class PathAnimators {
    public static ObjectAnimator createPathAnimator(Object target,
                                                    Property property,
                                                    Path path) {
        return ObjectAnimator.ofObject(target,property,null,path);
    }
}
