// Stand-in for the CircleProgressView library (at.grabner, not served by any registry): only the members this app calls.
package at.grabner.circleprogress;

/** The states a CircleProgressView reports to its AnimationStateChangedListener. */
public enum AnimationState {
    IDLE,
    SPINNING,
    END_SPINNING,
    END_SPINNING_START_ANIMATING,
    ANIMATING
}
