package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A square view of the given size that draws in one color around its center. Its measures scale
 * with size (a 700 px view has a 70 px radius and 15 px spacing). Each finished animation step
 * sets a state, which the listener (the view that sequences the steps) is told of.
 */
public class BaseCircleView extends View {
    public final int size;
    public final int color;
    public final int center;
    public final int endRadius;
    public final int spacing;
    public AnimationState state;
    public StateListener stateListener;

    public interface StateListener {
        void onStateChanged(AnimationState state);
    }

    public BaseCircleView(Context context, int size, int color, int startRadius) {
        super(context);
        this.size = size;
        this.color = color;
        center = size / 2;
        endRadius = size / 10;
        spacing = size * 15 / 700;
    }

    public void setState(AnimationState state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
