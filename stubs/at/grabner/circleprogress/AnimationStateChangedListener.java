// Stand-in for the CircleProgressView library (at.grabner, not served by any registry): only the members this app calls.
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState animationState);
}
