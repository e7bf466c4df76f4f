package unnamed;

/** Told when an AnimatedLoadingView's finishing animation is over. */
public interface LoadingAnimationListener {
    void onAnimationEnd(boolean reset);
}
